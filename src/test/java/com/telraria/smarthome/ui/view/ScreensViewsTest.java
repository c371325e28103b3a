/*
 * Robolectric tests for the app's custom views. Each test builds a view in a fresh Activity and
 * checks what it shows or reports: the tab badge count and its drop callback, rows styled from XML
 * attribute sets, the expandable button's click handling, single-choice selection and the guide
 * overlay. The tests read child fields such as titleView, contentView, titleLayout and mSeekBar
 * directly, so renaming those fields breaks them.
 */
package com.telraria.smarthome.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.telraria.smarthome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() moves the Activity through its start-up lifecycle, so each test gets a live
        // context and window to hang views on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void tabBadgeShowsTheCountAndDroppingItCallsTheListener() {
        // The tab starts with a count of 5, so the badge must be visible before any setter runs. A
        // count of 150 is expected to render as "99+".
        TabView tab = new TabView(activity, "fa-comment", "Messages", Color.GRAY, 5);
        BadgeView badge = (BadgeView) tab.findViewById(R.id.message_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
        tab.setTabViewCount(150);
        assertEquals("99+", badge.getText().toString());

        // A one-element array lets the lambda change the counter, because captured locals must be
        // effectively final.
        final int[] dropped = {0};
        badge.setOnDroppedListener(() -> dropped[0]++);
        badge.drop();
        assertEquals(1, dropped[0]);
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // A count of 0 hides the badge as INVISIBLE, not GONE, the same state drop() leaves it in.
        tab.setTabViewCount(0);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void viewsFromXmlAttributesShowTheirStyledTitleAndContent() {
        // Attribute values are all given as text. "#FF0000" must resolve to Color.RED, and "false"
        // for dividerVisibility must make the divider GONE.
        TitleAndContentView row = new TitleAndContentView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleViewText, "Device ID")
                .addAttribute(R.attr.contentViewText, "M0001")
                .addAttribute(R.attr.titleViewTextColor, "#FF0000")
                .addAttribute(R.attr.dividerVisibility, "false")
                .build());
        assertEquals("Device ID", row.titleView.getText().toString());
        assertEquals("M0001", row.contentView.getText().toString());
        assertEquals(Color.RED, row.titleView.getCurrentTextColor());
        assertEquals(View.GONE, row.dividerView.getVisibility());
        // No content text size is set, so the content falls back to the text_size_14 dimension,
        // compared within 0.01 px.
        assertEquals(activity.getResources().getDimension(R.dimen.text_size_14), row.contentView.getTextSize(), 0.01f);

        // ExpandableButton and SeekBarView read their styleables by index.
        ExpandableButton button = new ExpandableButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftIcon, "fa-gear")
                .addAttribute(R.attr.titleText, "Advanced")
                .addAttribute(R.attr.styleType, "2")
                .build());
        assertEquals("Advanced", button.titleView.getText().toString());
        assertEquals(2, button.style);
        assertTrue(button.expandable);
        // With min 10 and max 200, the inner SeekBar's max is 200 - 10 = 190. getValue() still
        // reports 100, which puts the min offset back on the bar's position.
        SeekBarView seekBar = new SeekBarView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.attributeName, "Gamma")
                .addAttribute(R.attr.minValue, "10")
                .addAttribute(R.attr.maxValue, "200")
                .addAttribute(R.attr.defaultValue, "100")
                .build());
        assertEquals("Gamma", seekBar.mTvAttribute.getText().toString());
        assertEquals(100, seekBar.getValue());
        assertEquals(190, seekBar.mSeekBar.getMax());
        // No minValue is given here, and the default of 200 is expected to come back unchanged.
        SeekBarView wide = new SeekBarView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxValue, "255")
                .addAttribute(R.attr.defaultValue, "200")
                .build());
        assertEquals(200, wide.getValue());
    }

    @Test
    public void expandableButtonTitleClickExpandsUnlessItsListenerHoldsIt() {
        ExpandableButton button = new ExpandableButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "Share").build());
        List<View> clicked = new ArrayList<>();
        button.setOnClickListener(clicked::add);

        // The click goes to the inner title layout, yet the listener receives the ExpandableButton
        // itself.
        button.titleLayout.performClick();
        assertTrue(button.isExpanded());
        assertEquals(button, clicked.get(0));

        // A listener that calls isUpdateExpandedUI(false) stops this click from toggling, so the
        // button stays expanded. With the listener cleared, the next click collapses it.
        button.setOnClickListener(v -> ((ExpandableButton) v).isUpdateExpandedUI(false));
        button.titleLayout.performClick();
        assertTrue(button.isExpanded());
        button.setOnClickListener(null);
        button.titleLayout.performClick();
        assertFalse(button.isExpanded());
    }

    @Test
    public void singleChoiceLayoutKeepsOneItemChecked() {
        SingleChoiceLayout layout = new SingleChoiceLayout(activity);
        ChoiceItemTextView month = new ChoiceItemTextView(activity, "1 month", true, 1);
        ChoiceItemTextView year = new ChoiceItemTextView(activity, "1 year", false, 12);
        layout.addView(month);
        layout.addView(year);
        List<Integer> reported = new ArrayList<>();
        layout.setOnCheckedChangeListener((l, id) -> reported.add(l.getCheckedView().getValue()));
        // The layout is attached and given an explicit 600 by 200 measure and layout pass before
        // the checked item is read.
        activity.setContentView(layout, new LinearLayout.LayoutParams(600, 200));
        layout.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        layout.layout(0, 0, 600, 200);
        assertEquals(1, layout.getCheckedView().getValue());

        // Clicking the year item's text view checks that item and unchecks the month item.
        year.textView.performClick();
        assertTrue(year.isSelected());
        assertFalse(month.isSelected());
        assertEquals(12, layout.getCheckedView().getValue());

        // Disabling the checked item leaves nothing checked, without a report.
        year.setEnabled(false);
        assertNull(layout.getCheckedView());
        // The count stays at the two reports made before the disabling.
        assertEquals(2, reported.size());
    }

    @Test
    public void guideCoversTheWindowUntilTapped() {
        final int[] clicked = {0};
        android.widget.ImageView hint = new android.widget.ImageView(activity);
        // The target is at 100,50 with a 40 by 40 size. The custom hint view becomes a child of
        // the guide itself.
        GuideView guide = GuideView.Builder.newInstance(activity)
                .setTargetPositions(100, 50, 40, 40)
                .setCustomGuideView(hint)
                .setDirction(GuideView.Direction.BOTTOM_RIGHT2CENTER)
                .setShape(GuideView.MyShape.CIRCLE)
                .setOnclickListener(() -> clicked[0]++)
                .build();
        guide.show();
        // show() adds the guide to the Activity's decor view, so it covers the whole window.
        assertEquals(activity.getWindow().getDecorView(), guide.getParent());
        assertEquals(guide, hint.getParent());

        // One tap runs the listener once and takes the guide off the window.
        guide.performClick();
        assertEquals(1, clicked[0]);
        assertNull(guide.getParent());
    }
}
