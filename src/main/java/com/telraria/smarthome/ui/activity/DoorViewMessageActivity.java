/*
 * Lists door-view messages in a pull-to-refresh list that has two modes, kept in mInitState. In
 * browse mode a tap marks the message read and opens DoorViewVideoPlayActivity. A long press
 * enters selection mode, where taps toggle rows and the menu shows check-all and delete. All
 * selection and read state is kept in DoorViewMessageListManager, and the adapter is notified
 * after each change to it. The action bar and menu fields are set only in onCreateOptionsMenu, so
 * the mode switches that use them need the menu to exist first.
 */
package com.telraria.smarthome.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.adapter.DoorViewMessageAdapter;
import com.telraria.smarthome.db.bean.DoorViewMessage;
import com.telraria.smarthome.manager.DoorViewMessageListManager;

import in.srain.cube.views.ptr.PtrFrameLayout;

import in.srain.cube.views.ptr.PtrHandler;
import unnamed.DoorViewDeleteClickListener;
import unnamed.DoorViewPtrHandler;

public class DoorViewMessageActivity extends UnifyTextSizeAppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public Context mContext;
    /**
     * True in browse mode and false in selection mode; it decides what a tap and the back key do.
     */
    public boolean mInitState = true;
    public ListView mMessageListView;

    public ActionBar bar;

    public DoorViewMessageAdapter doorViewMessageAdapter;

    public PtrFrameLayout mPtrFrameLayout;
    public PtrHandler myPtrHandler;
    /**
     * These stay null until onCreateOptionsMenu runs.
     */
    public MenuItem menu_action_details, menu_checkall, menu_delete, menu_download;

    public DoorViewMessageListManager mDoorViewMessageListManager;

    /**
     * The handler is built with this activity before onCreate and is attached to the frame layout
     * at the end of onCreate.
     */
    public DoorViewMessageActivity() {
        myPtrHandler = new DoorViewPtrHandler(this);
    }

    /**
     * Loads up to 50 messages off the UI thread, then on the UI thread ends the pull animation,
     * redraws the list and shows a toast with the counts.
     */
    public class MessageRefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // If the task was cancelled before it ran, the query is skipped.
            if (!isCancelled()) {
                mDoorViewMessageListManager.queryMessage(50);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mPtrFrameLayout.refreshComplete();
            doorViewMessageAdapter.notifyDataSetChanged();
            // The first format argument is the number of messages shown and the second is the
            // total count.
            Toast.makeText(mContext, String.format(getString(R.string.message_show_count), mDoorViewMessageListManager.getTotalShowingMessageCount(), mDoorViewMessageListManager.getTotalMessageCount()), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_view_message);

        mContext = DoorViewMessageActivity.this;

        mDoorViewMessageListManager = DoorViewMessageListManager.getInstance(mContext);

        // The first 5 messages are loaded synchronously, before the adapter is attached, so the
        // list is not empty on its first draw.
        mDoorViewMessageListManager.queryMessage(5);

        mMessageListView = (ListView) findViewById(R.id.hmListv);
        mMessageListView.setOnItemClickListener(this);
        mMessageListView.setOnItemLongClickListener(this);
        doorViewMessageAdapter = new DoorViewMessageAdapter(mContext);
        mMessageListView.setAdapter(doorViewMessageAdapter);

        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // The refresh header closes in 100 ms.
        mPtrFrameLayout.setDurationToClose(100);
        mPtrFrameLayout.setDurationToCloseHeader(100);
        mPtrFrameLayout.setPtrHandler(myPtrHandler);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                backPressed();
                break;
            case R.id.menu_checkall:
                // If every shown message is already selected, check-all works as uncheck-all and
                // leaves selection mode. For example, with 3 of 3 selected the selection is
                // cleared; with 2 of 3, all 3 become selected and the subtitle changes to [3/3].
                if (mDoorViewMessageListManager.getTotalSelectedMessageCount() == mDoorViewMessageListManager.getTotalShowingMessageCount()) {
                    mDoorViewMessageListManager.clearAllMessageSelectedState();
                    setStateInit();
                } else {
                    mDoorViewMessageListManager.setAllMessageSelected();
                    uptateSubtitleBar();
                }
                doorViewMessageAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_delete:
                // Deletion needs confirmation. "No" only closes the dialog, and "yes" passes the
                // work to DoorViewDeleteClickListener, which holds this activity.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.note)
                        .setMessage(R.string.whether_del_message)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DoorViewDeleteClickListener(this))
                        .show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager's message state is cleared when the screen is destroyed.
        mDoorViewMessageListManager.clear();
        doorViewMessageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item at the tapped position is cast to DoorViewMessage.
        DoorViewMessage doorViewMessage = (DoorViewMessage) doorViewMessageAdapter.getItem(position);

        if (mInitState) {
            // if message is not read before, set it read
            if (!doorViewMessage.isRead()) {
                // The row is recoloured at once, so it looks read without waiting for the adapter
                // to redraw.
                mDoorViewMessageListManager.setMessageRead(doorViewMessage);
                ((TextView) view.findViewById(R.id.hm_message)).setTextColor(Color.rgb(0, 0, 0));
                ((TextView) view.findViewById(R.id.hm_time)).setTextColor(Color.WHITE);
            }

            // start the video player
            Bundle bundle = new Bundle();
            // These keys belong to the player. A flag of true puts the player in video mode with
            // the start and stop controls enabled.
            bundle.putString(DoorViewVideoPlayActivity.KEY_VIDEO_PATH, doorViewMessage.getVideoPath());
            bundle.putString(DoorViewVideoPlayActivity.KEY_PICTURE_PATH, doorViewMessage.getPicturePath());
            bundle.putLong(DoorViewVideoPlayActivity.KEY_VIDEO_START_TIME, doorViewMessage.getVideoStartTime());
            bundle.putString(DoorViewVideoPlayActivity.KEY_DEVICE_ID, doorViewMessage.getDeviceId());
            bundle.putBoolean(DoorViewVideoPlayActivity.KEY_VIDEO_MSG_FLAG, true);
            Intent intent = new Intent(mContext, DoorViewVideoPlayActivity.class);
            intent.putExtra(DoorViewVideoPlayActivity.BUNDLE_KEY, bundle);
            startActivity(intent);

        } else {
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.hmbackground);
            // isSelected is the new state: it is true when the id was not selected before, so each
            // tap flips the row.
            boolean isSelected = !mDoorViewMessageListManager.getSelectedMessageId().contains(doorViewMessage.getId());
            mDoorViewMessageListManager.setMessageSelected(doorViewMessage.getId(), isSelected);
            uptateSubtitleBar();

            relativeLayout.setBackgroundResource(isSelected ? R.drawable.card_selected_background_message : R.drawable.card_unpressed_background_message);

            // Deselecting the last selected row leaves selection mode automatically.
            if (mDoorViewMessageListManager.getSelectedMessageId().size() == 0) {
                setStateInit();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DoorViewMessage doorViewMessage = (DoorViewMessage) doorViewMessageAdapter.getItem(position);
        // A long press always selects and never toggles. In selection mode it marks the row
        // and updates the subtitle.
        mDoorViewMessageListManager.setMessageSelected(doorViewMessage.getId(), true);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.hmbackground);
        relativeLayout.setBackgroundResource(R.drawable.card_selected_background_message);
        // The first long press switches the screen from browse mode to selection mode.
        if (mInitState) {
            setStateSelected();
        } else {
            uptateSubtitleBar();
        }

        return true; // consume the long click so that onItemClick is not triggered as well
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_message, menu);
        // Menu items are kept in fields so the mode switches can show or hide them later.
        menu_checkall = menu.findItem(R.id.menu_checkall);
        menu_delete = menu.findItem(R.id.menu_delete);
        menu_action_details = menu.findItem(R.id.action_details);
        menu_download = menu.findItem(R.id.menu_download);
        initActionBar();
        return true;
    }

    private void initActionBar() {
        bar = getSupportActionBar();
        int opt = bar.getDisplayOptions();
        // Only the logo and home-as-up bits change, because the second argument is the mask.
        opt |= ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP;
        bar.setDisplayOptions(opt, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP);
        bar.setTitle(getString(R.string.door_view_message));
        bar.setSubtitle(null);

        // All four items start hidden, which matches browse mode.
        menu_action_details.setVisible(false);
        menu_checkall.setVisible(false);
        menu_delete.setVisible(false);
        menu_download.setVisible(false);
    }

    /**
     * In selection mode, back leaves selection mode and clears the selection instead of closing
     * the screen.
     */
    private void backPressed() {
        if (mInitState) {
            finish();
        } else {
            setStateInit();
            // clear all message selected state
            mDoorViewMessageListManager.clearAllMessageSelectedState();
            // update UI
            doorViewMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The selection is not cleared here, so callers clear it themselves when needed.
     */
    public final void setStateInit() {
        mInitState = true;
        menu_checkall.setVisible(false);
        menu_delete.setVisible(false);
        bar.setSubtitle(null);
    }

    private void setStateSelected() {
        mInitState = false;
        menu_checkall.setVisible(true);
        menu_delete.setVisible(true);
        uptateSubtitleBar();
    }

    private void uptateSubtitleBar() {
        // The subtitle shows selected and shown counts, for example "[2/5]".
        bar.setSubtitle("[" + mDoorViewMessageListManager.getTotalSelectedMessageCount() + "/" + mDoorViewMessageListManager.getTotalShowingMessageCount() + "]");
    }
}
