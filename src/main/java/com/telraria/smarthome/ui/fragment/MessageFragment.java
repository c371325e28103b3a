/*
 * Shows one device's message history in a list with pull-to-refresh and load-more, and lets the
 * user select messages to delete or download. onCreate builds a Deviceinfo from mDataIn, gets a
 * per-device MessageListManager and adapter, and registers as a database observer so changes to
 * the MESSAGE table reload the list. mInitState switches between two modes: normal browsing, where
 * a tap opens VideoPlayerActivity, and selection mode, entered by a long press, where taps toggle
 * selection and the action bar subtitle shows selected and total counts. The home button, the
 * check-all toggle, back press and onResume return to normal mode by clearing selections and
 * restoring the device-name subtitle. A broadcast receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.telraria.smarthome.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.adapter.HMessageAdapter;
import in.srain.cube.util.LocalDisplay;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.db.bean.MessagePeepHoleDoorBell;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.observe.DataBaseChangedSubject;
import com.telraria.smarthome.observe.IDataBaseObserver;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrFrameLayout;

import unnamed.StringHelper;
import unnamed.DeleteMessagesClickListener;
import unnamed.MessageDialogClickListener;
import unnamed.MessageFragmentReceiver;
import unnamed.RefreshHandler;

public class MessageFragment extends BeadFragment implements IDataBaseObserver,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Gates the position log in onItemClick.
	 */
	public final boolean DEBUG = true;
	public static final String TAG = "MessageFragment";
	public View parentView;
	public ListView mHMessageListView;
	public LoadMoreListViewContainer loadMoreListViewContainer;
	public MessageListManager mHMessageManager;
	public HMessageAdapter mHMessageAdapter;
	public TextView tvDeviceName;
	public ImageView ivDeviceIcon;

	public PtrFrameLayout mPtrFrameLayout;

	public Deviceinfo device;
	public Context mContext;

	/**
	 * True means normal browsing mode, false means selection mode. The fields, menu items and
	 * subtitle are switched together wherever this changes.
	 */
	public Boolean mInitState = true;

	public ActionBar bar = null;
	public Wait4aWhileFragment wait4aWhilefragment;

	/**
	 * Filled with two actions in onCreateView and used to register mBroadcastReceiver.
	 */
	public IntentFilter filter = new IntentFilter();
	public MenuItem menu_checkall;
	public MenuItem menu_delete;
	public MenuItem menu_download;
	public MenuItem action_details;
	public TextView hm_message;
	public BroadcastReceiver mBroadcastReceiver;

	/**
	 * Set true in onSaveInstanceState and reset to false in onCreate, onCreateView and onResume.
	 */
	public boolean isOnSaveInstanceState = false;

	/**
	 * Called from onCreateView's menu pass. The mask argument turns on logo and home-as-up and
	 * leaves the other display options as they were. In selection mode the subtitle reads
	 * "[selected/total]", so 2 of 10 gives "[2/10]". Otherwise it reads "[device name]".
	 */
	private void initActionBar() {
		bar = getContext().getSupportActionBar();
		bar.setDisplayOptions(bar.getDisplayOptions()
				| ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP);
		bar.setTitle(R.string.title_message);
		if (!mInitState) {
			bar.setSubtitle(StringHelper.newBuilder("[")
					.append(mHMessageManager.getSelectedMessageCount())
					.append("/")
					.append(mHMessageManager.getMessageListCount()).append("]")
					.toString());
		} else {
			bar.setSubtitle(StringHelper.newBuilder("[")
					.append(device.getDeviceName()).append("]").toString());
		}
	}

	/**
	 * The 3dp header view is added before setAdapter, which older platform versions require. The
	 * header occupies list position 0, so every item position is one past its message index.
	 */
	private void setUpViews() {
		mHMessageListView = ((ListView) parentView.findViewById(R.id.hmListv));
		mHMessageListView.setOnItemClickListener(this);
		mHMessageListView.setOnItemLongClickListener(this);
		mPtrFrameLayout = ((PtrFrameLayout) parentView
				.findViewById(R.id.load_more_list_view_ptr_frame));
		mPtrFrameLayout.setDurationToClose(300);
		mPtrFrameLayout.setDurationToCloseHeader(300);
		// Pull-to-refresh handler built around this fragment.
		mPtrFrameLayout.setPtrHandler(new RefreshHandler(this));
		View headView = new View(mContext);
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay
				.dp2px(3)));
		mHMessageListView.addHeaderView(headView);
		mHMessageListView.setAdapter(mHMessageAdapter);
	}

	/**
	 * Fills the header card with the device's product name and icon resources.
	 */
	private void updateWarning() {
		tvDeviceName.setText(mContext.getString(device.getProductNameResId()));
		ivDeviceIcon.setImageResource(device.getDeviceIcon());
	}

	/**
	 * Registers as an observer before checking mDataIn, so the fragment stays registered even when
	 * the host is finished early. onDestroy removes it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		isOnSaveInstanceState = false;
		DataBaseChangedSubject.SingletonHolder.INSTANCE.addObserver(this);
		// Without input data there is no device to show, so the host activity is finished and
		// device stays null.
		if (mDataIn == null) {
			getContext().finish();
			return;
		}
		this.device = new Deviceinfo((Deviceinfo) mDataIn);
		// The manager is looked up by device, and the adapter is created for the same device so
		// both refer to one message set.
		this.mHMessageManager = MessageListManager.getInstance(device);
		this.mHMessageAdapter = HMessageAdapter.createHMessageAdapter(
				getContext(), device);
		// Required for onCreateOptionsMenu to run, which is where the menu item fields and bar are
		// assigned.
		setHasOptionsMenu(true);
	}

	/**
	 * mContext is the base context of the host activity. The receiver is registered on it here and
	 * must be unregistered on the same context in onDestroyView. If onCreate bailed out, device is
	 * null, so MainActivity is started and no view is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		isOnSaveInstanceState = false;
		this.parentView = inflater.inflate(R.layout.fragment_profile_1,
				container, false);
		mContext = getContext().getBaseContext();
		if (device == null) {
			startActivity(new Intent(mContext, MainActivity.class));
			return null;
		}
		tvDeviceName = (TextView) parentView.findViewById(R.id.tvDeviceName);
		ivDeviceIcon = (ImageView) parentView.findViewById(R.id.ivDeviceIcon);
		loadMoreListViewContainer = (LoadMoreListViewContainer) parentView
				.findViewById(R.id.load_more_list_view_container1);
		loadMoreListViewContainer.useDefaultHeader();
		// Loading more is triggered explicitly rather than by scrolling to the end.
		loadMoreListViewContainer.setAutoLoadMore(false);
		// Passing true makes the task fetch the latest messages instead of an older page. The
		// adapter it fills already exists from onCreate, and setUpViews attaches it to the list.
		new LoadMessagesTask().execute(true);
		updateWarning();
		setUpViews();

		// The wait dialog cannot be cancelled by the user and is dismissed in onResume.
		wait4aWhilefragment = Wait4aWhileFragment.newInstance(1);
		wait4aWhilefragment.setCancelable(false);

		// Receive the broadcasts sent for this fragment
		filter.addAction("DISMISS_WAIT4AWHILE2");
		filter.addAction("MESSAGE_IS_NOT_VIDEO2");
		mBroadcastReceiver = new MessageFragmentReceiver(this);
		mContext.registerReceiver(mBroadcastReceiver, filter);
		return parentView;
	}

	/**
	 * Ignores changes to other tables and any call that arrives before onCreate has set the
	 * manager. Otherwise it reloads the adapter and updates the load-more footer with the empty
	 * state. For actions with ordinal 0 or 1 it jumps to the last item; with 12 messages that is
	 * setSelection(11).
	 */
	@Override
	public void onDataBaseChanged(DataBaseTable tableName, Action action) {

		if (!tableName.equals(DataBaseTable.MESSAGE)) {
			return;
		}
		if (mHMessageManager == null) {
			return;
		}
		mHMessageManager.updateDataSet(mHMessageAdapter);
		loadMoreListViewContainer.loadMoreFinish(mHMessageManager.isEmpty(), false);
		// For the first two actions, scroll to the last message
		int ordinal = action.ordinal();
		if (ordinal == 0 || ordinal == 1) {
			mHMessageListView.setSelection(mHMessageManager
					.getMessageListCount() - 1);
		}

	}

	/**
	 * Loads the latest messages or more messages in the background.
	 */
	public class LoadMessagesTask extends
			AsyncTask<Boolean, Void, Void> {
		/**
		 * Stays -1 on the latest-messages path, so onPostExecute shows no toast for that path.
		 */
		public int moreCount = -1;
		public boolean isLoadMore = true;

		/**
		 * Passing true fetches the latest 5 messages. Passing false fetches up to 50 older ones
		 * and keeps the returned count. Either way the adapter data is refreshed afterwards, and
		 * nothing is loaded if the task was cancelled.
		 */
		@Override
		public Void doInBackground(Boolean... params) {
			if (!isCancelled()) {
				if (params[0]) {
					mHMessageManager
							.getLatestMessages(5);
					isLoadMore = false;
				} else {
					moreCount = mHMessageManager
							.getMoreMessageList(50);
					isLoadMore = true;
				}
				mHMessageManager.updateDataSet(mHMessageAdapter);
			}
			return null;
		}

		/**
		 * Always ends the refresh animation and updates the footer. A toast appears only after a
		 * load-more. Zero new messages gives "nothing updated". A positive count formats the
		 * string with the shown and total message counts, and only while the fragment is attached,
		 * since getString needs that.
		 */
		@Override
		public void onPostExecute(Void paramVoid) {
			mPtrFrameLayout.refreshComplete();
			loadMoreListViewContainer.loadMoreFinish(
					mHMessageManager.isEmpty(), false);
			if (isLoadMore) {
				if (moreCount == 0) {
					Toast.makeText(mContext, R.string.nothing_updated,
							Toast.LENGTH_SHORT).show();
				} else if (moreCount > 0 && isAdded()) {
					String text = String.format(
							getString(R.string.message_show_count),
							mHMessageManager.getMessageListCount(),
							mHMessageManager.getTotalHMessageCount());
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * The field is nulled after unregistering so a repeated call does not unregister twice.
	 */
	@Override
	public void onDestroyView() {
		if (mBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		// Pairs with addObserver in onCreate, so no database callbacks reach the fragment after
		// destruction.
		DataBaseChangedSubject.SingletonHolder.INSTANCE.removeObserver(this);
	}

	@Override
	public void onDestroyOptionsMenu() {

	}

	/**
	 * In selection mode a back press clears all selections, hides the selection items and restores
	 * the device-name subtitle, then returns true to consume the event. In normal mode it returns
	 * false.
	 */
	@Override
	public boolean processBackPressed() {
		if (mInitState == false) {
			mHMessageManager.setAllMessageUnselected();
			mInitState = true;
			mHMessageAdapter.notifyDataSetChanged();
			menu_checkall.setVisible(false);
			menu_delete.setVisible(false);
			menu_download.setVisible(false);
			action_details.setVisible(true);
			bar.setSubtitle(StringHelper.newBuilder("[")
					.append(device.getDeviceName()).append("]").toString());

			return true;
		}
		return false;
	}

	/**
	 * The details item is always shown. Checkall, delete and download are hidden only in normal
	 * mode, so a menu rebuilt during selection keeps them. Each looked-up item is null-checked
	 * before use.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(TAG, "onCreateOptionsMenu");
		inflater.inflate(R.menu.device_message, menu);
		initActionBar();
		menu_checkall = menu.findItem(R.id.menu_checkall);
		menu_delete = menu.findItem(R.id.menu_delete);
		action_details = menu.findItem(R.id.action_details);
		menu_download = menu.findItem(R.id.menu_download);
		if (action_details != null) {
			action_details.setVisible(true);
		}
		if (menu_checkall != null && mInitState) {
			menu_checkall.setVisible(false);
		}
		if (menu_delete != null && mInitState) {
			menu_delete.setVisible(false);
		}
		if (menu_download != null && mInitState) {
			menu_download.setVisible(false);
		}

	}

	/**
	 * Same value as Activity.RESULT_OK.
	 */
	public static final int RESULT_OK = -1;

	/**
	 * Home goes back in normal mode; in selection mode it leaves selection and reloads the adapter
	 * data. Delete and download ask for confirmation first, and "no" only closes the dialog.
	 * Check-all unselects everything and leaves selection mode when all are already selected;
	 * otherwise it selects all. Every case except details falls through to the subtitle update and
	 * returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (mInitState) {
					getContext().onBackPressed();
				} else {
					mInitState = true;
					menu_checkall.setVisible(false);
					menu_delete.setVisible(false);
					menu_download.setVisible(false);
					action_details.setVisible(true);
					mHMessageManager.setAllMessageUnselected();
					mHMessageManager.updateDataSet(mHMessageAdapter);
				}
				break;
			case R.id.menu_delete:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());
				builder.setTitle(R.string.note);
				builder.setMessage(R.string.whether_del_message);
				builder.setPositiveButton(R.string.yes,
						new DeleteMessagesClickListener(this));
				builder.setNegativeButton(R.string.no, null);

				builder.show();
				break;
			case R.id.menu_download:
				AlertDialog.Builder builder_download = new AlertDialog.Builder(
						getContext());
				builder_download.setTitle(R.string.note);
				builder_download.setMessage(R.string.whether_download_video);
				builder_download.setPositiveButton(R.string.yes,
						new MessageDialogClickListener(this));
				builder_download.setNegativeButton(R.string.no, null);

				builder_download.show();
				break;
			case R.id.menu_checkall:
				if (mHMessageManager.isAllMessageSelected()) {
					menu_checkall.setVisible(false);
					menu_delete.setVisible(false);
					menu_download.setVisible(false);
					action_details.setVisible(true);
					mHMessageManager.setAllMessageUnselected();
					mInitState = true;
				} else {
					mHMessageManager.setAllMessageSelected();
				}
				mHMessageAdapter.notifyDataSetChanged();
				break;
			// Opens DeviceFragment only for the five listed device types. The event is consumed
			// and the subtitle update skipped for every type.
			case R.id.action_details:
				if (device.getDeviceTypeValue() == EnumDeviceType.PEEP_HOLE.getValue()
						|| device.getDeviceTypeValue() == EnumDeviceType.SMOKE_ALARM.getValue()
						|| device.getDeviceTypeValue() == EnumDeviceType.DOOR_BELL.getValue() ||
						device.getDeviceTypeValue() == EnumDeviceType.CRYSTAL_BELL.getValue() ||
						device.getDeviceTypeValue() == EnumDeviceType.CHARM_BELL.getValue()) {
					getContext().ChangeFragment(DeviceFragment.class, mDataIn);
				}
				return true;
			default:
				break;
		}

		// Recomputes the subtitle to match whichever mode the chosen action left behind.
		if (mInitState == false) {
			bar.setSubtitle(StringHelper.newBuilder("[")
					.append(mHMessageManager.getSelectedMessageCount())
					.append("/")
					.append(mHMessageManager.getMessageListCount()).append("]")
					.toString());
		} else {
			bar.setSubtitle(StringHelper.newBuilder("[")
					.append(device.getDeviceName()).append("]").toString());
		}
		return false;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Position 0 is the header view and is ignored, so position - 1 gives the message index. In
	 * normal mode an unread message is marked read and its row text recoloured, then
	 * VideoPlayerActivity is opened with the message details. In selection mode a tap toggles the
	 * message. Unselecting the last selected one returns to normal mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0) {
			return;
		}
		MessageAbstract message = (MessageAbstract) mHMessageManager
				.getMessageList().get(position - 1);
		if (mInitState) {

			if (DEBUG)
				Log.i("MessageFragment", "fff postion=" + position);
			if (!message.isRead()) {
				mHMessageManager.setMessageReaded(message);
				TextView hm_time = (TextView) view.findViewById(R.id.hm_time);
				hm_time.setTextColor(Color.WHITE);
				hm_message = (TextView) view.findViewById(R.id.hm_message);
				hm_message.setTextColor(Color.BLACK);
			}
			// Applies only once hm_message has been assigned by a click on an unread message.
			if (this.hm_message != null) {
				this.hm_message.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				this.hm_message.setMarqueeRepeatLimit(1);

			}
			MessagePeepHoleDoorBell msg=message.getMessagePeepHoleDoorBell();
			Bundle bundle = new Bundle();
			String picpath=msg.getPicturePath();
			String deviceid = message.getDevice().getFeedId();
			bundle.putString("videopath", msg.getVideoPath());
			bundle.putString("deviceid", deviceid);
			// The picture path is stored under the "delmessage" key.
			bundle.putString("delmessage", picpath);
			bundle.putInt("messageid",message.getId());
			// Message time in epoch milliseconds.
			bundle.putLong("timeslot", message.getTime().getTime());
			bundle.putBoolean("isrealTime",false);
			Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
			intent.putExtra("message", bundle);
			startActivity(intent);

		} else {
			RelativeLayout rl_background = (RelativeLayout) view
					.findViewById(R.id.hmbackground);
			if (mHMessageManager.isMessageSelected(message)) {
				mHMessageManager.setMessageSelectedState(message, false);
				rl_background
						.setBackgroundResource(R.drawable.card_unpressed_background_message);
				if (mHMessageManager.isNoMessageSelected()) {
					menu_checkall.setVisible(false);
					menu_delete.setVisible(false);
					menu_download.setVisible(false);
					action_details.setVisible(true);
					mInitState = true;
					bar.setSubtitle(StringHelper.newBuilder("[")
							.append(device.getDeviceName()).append("]")
							.toString());
				}
			} else {
				mHMessageManager.setMessageSelectedState(message, true);
				rl_background
						.setBackgroundResource(R.drawable.card_selected_background_message);
			}

			updateTitle();
		}
	}

	/**
	 * Does nothing in normal mode. In selection mode, 3 selected of 8 gives "[3/8]".
	 */
	public void updateTitle() {
		if (mInitState == false) {
			bar.setSubtitle(StringHelper.newBuilder("[")
					.append(mHMessageManager.getSelectedMessageCount())
					.append("/")
					.append(mHMessageManager.getMessageListCount()).append("]")
					.toString());
		}
	}

	/**
	 * Ignores the header. The first long press enters selection mode and swaps the menu items.
	 * Every long press selects its message, never unselects it, and returns true so the platform
	 * does not also deliver onItemClick.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (position == 0) {
			return false;
		}
		if (mInitState) {
			menu_checkall.setVisible(true);
			menu_delete.setVisible(true);
			menu_download.setVisible(true);
			action_details.setVisible(false);
			mInitState = false;
		}
		MessageAbstract message = mHMessageManager
				.getMessage(position - 1);
		mHMessageManager.setMessageSelectedState(message, true);
		RelativeLayout rl_background = (RelativeLayout) view
				.findViewById(R.id.hmbackground);
		rl_background
				.setBackgroundResource(R.drawable.card_selected_background_message);
		updateTitle();
		return true;
	}

	/**
	 * Ends the analytics page opened in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Every resume resets to normal mode and clears all selections, whatever mode the fragment was
	 * left in. The subtitle is rewritten only if the bar exists and already has one, since bar is
	 * null until the menu is created. updateTitle is a no-op here because mInitState was just set
	 * to true.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		MobclickAgent.onPageStart(TAG);
		isOnSaveInstanceState = false;
		if (wait4aWhilefragment != null) {
			wait4aWhilefragment.dismiss();
		}
		mInitState = true;
		if (menu_checkall != null) {
			menu_checkall.setVisible(false);
		}
		if (menu_delete != null) {
			menu_delete.setVisible(false);
		}
		if (menu_download != null) {
			menu_download.setVisible(false);
		}
		if (action_details != null) {
			action_details.setVisible(true);
		}
		if (bar != null && bar.getSubtitle() != null) {
			bar.setSubtitle(StringHelper.newBuilder("[")
					.append(device.getDeviceName()).append("]").toString());
		}
		mHMessageManager.setAllMessageUnselected();
		parentView.clearAnimation();
		updateTitle();
		mHMessageAdapter.notifyDataSetChanged();

	}

	/**
	 * Only records the flag; nothing is written to outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		isOnSaveInstanceState = true;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
