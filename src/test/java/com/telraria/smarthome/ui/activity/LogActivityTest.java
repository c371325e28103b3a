/*
 * Tests the log viewer that LogActivity opens. Each test writes entries through Log.saveInfo2File
 * and opens the activity. It then polls the fragment's text view through idleUntil, letting real
 * time pass and the main looper run, until the expected line shows. The tests cover the default
 * DEBUG-only view, the level filter dialog, the plain-text per-level file, and paging of 50 lines
 * at a time.
 */
package com.telraria.smarthome.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.ui.fragment.LogInfoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The hidden log viewer: today's log, newest lines first, in pages, filtered by level. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class LogActivityTest {

    @Before
    public void noLogYet() {
        // Deletes today's combined log file, which sits at
        // DEFAULT_APP_ROOT_PATH/LOG/LOG_<date>.log, so each test reads only the entries it wrote.
        // The result of delete is ignored, so a missing file is fine. The _DEBUG file is not
        // removed here; the test that reads it deletes it itself.
        new File(AppConfig.DEFAULT_APP_ROOT_PATH + File.separator + "LOG", "LOG_" + Log.getDate() + ".log").delete();
    }

    /**
     * Checks the condition before each round and stops as soon as it holds. Otherwise it runs at
     * most 200 rounds of 50 ms real sleep plus 20 ms of looper time, about 10 s of wall time. On
     * timeout it returns silently and leaves the failure to the assertion that follows.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static LogInfoFragment open() {
        // setup() creates, starts, resumes and shows the activity; the test then works only on its
        // logFragment field.
        return Robolectric.buildActivity(LogActivity.class).setup().get().logFragment;
    }

    @Test
    public void showsTodaysLinesAndTheFilterHidesTheOtherLevels() throws Exception {
        Log.saveInfo2File("D", "door", "app started");
        Log.saveInfo2File("D", "door", "debug line");
        Log.saveInfo2File("I", "door", "info line");
        Log.saveInfo2File("E", "door", "error line");
        // Opens the viewer only after the entries are written, so its first load already holds
        // them.
        final LogInfoFragment log = open();
        idleUntil(() -> log.tv.getText().toString().contains("debug line"));

        // DEBUG only at first
        assertTrue(log.tv.getText().toString().contains("debug line"));
        // The default filter shows DEBUG only, so the INFO line stays hidden although it is in the
        // file.
        assertFalse(log.tv.getText().toString().contains("info line"));

        // A long click on the log text opens the level filter dialog.
        log.tv.performLongClick();
        // Without this idle the list has no laid-out children yet, so getChildAt would return
        // null.
        shadowOf(Looper.getMainLooper()).idle(); // lays out the level list, which ticks the levels shown
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView levels = filter.getListView();
        levels.performItemClick(levels.getChildAt(0), 0, 0); // DEBUG off
        levels.performItemClick(levels.getChildAt(2), 2, 2); // ERROR on
        // The positive button applies the new selection. The test then waits for the ERROR line,
        // which appears only after the reload.
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> log.tv.getText().toString().contains("error line"));

        String shown = log.tv.getText().toString();
        assertTrue(shown.contains("error line"));
        assertFalse(shown.contains("debug line"));
        assertFalse(shown.contains("info line"));
    }

    @Test
    public void theDebugFileHoldsTheEntryAsPlainText() throws Exception {
        // Each level also has its own file, LOG_<date>_DEBUG.log for "D", beside the combined one.
        File debug = new File(AppConfig.DEFAULT_APP_ROOT_PATH + File.separator + "LOG", "LOG_" + Log.getDate() + "_DEBUG.log");
        // Deleted first, so the file holds only the entry written next.
        debug.delete();
        Log.saveInfo2File("D", "door", "app started");

        String text = new String(Files.readAllBytes(debug.toPath()), "UTF-8");
        // The expected form is a newline, then a bracketed part whose content is not checked, then
        // level:tag:message and a newline, for example "]D:door:app started\n". The text is passed
        // as the message so a failure shows the whole file.
        assertTrue(text, text.startsWith("\n[") && text.endsWith("]D:door:app started\n"));
    }

    @Test
    public void aPageHoldsTheNewestFiftyLinesAndAPullLoadsTheNextOlderOnes() throws Exception {
        // Writes entries 0 to 119. The trailing ";" keeps "entry 7;" from matching inside "entry
        // 70;".
        for (int i = 0; i < 120; i++) {
            Log.saveInfo2File("D", "t", "entry " + i + ";");
        }
        final LogInfoFragment log = open();
        idleUntil(() -> log.tv.getText().toString().contains("entry 70;"));

        String page1 = log.tv.getText().toString();
        // The newest 50 lines run from 119 down to 70 (119 − 70 + 1 = 50), so 69 must be missing.
        assertTrue(page1.contains("entry 119;") && page1.contains("entry 70;"));
        assertFalse(page1.contains("entry 69;"));

        // Calls the refresh directly through unnamed.RefreshHolder instead of a touch pull. The
        // wait below then looks for the next older page.
        new unnamed.RefreshHolder(log).onRefresh();
        idleUntil(() -> log.tv.getText().toString().contains("entry 20;"));

        String page2 = log.tv.getText().toString();
        assertTrue(page2.contains("entry 69;") && page2.contains("entry 20;"));
        // The second page runs from 69 down to 20, which is 50 lines; the absence of 19 shows the
        // page stops there.
        assertFalse(page2.contains("entry 19;"));
    }
}
