/*
 * Shows the stored messages in a list with pull-to-refresh and load-more, and switches between a
 * browsing mode and a multi-select mode, tracked by mInitState. In browsing mode a tap marks the
 * message read and opens VideoPlayerActivity with the message's paths and ids. A long press enters
 * selection mode: taps then toggle selection, the action bar subtitle shows selected/loaded
 * counts, and the check-all, delete and download items appear. The list data lives in the
 * MessageListManager instance, which fills the adapter. LoadMessagesTask fetches in the
 * background, and database-change notifications refresh the list while MainActivity shows page 1;
 * resuming or becoming visible returns to browsing mode with nothing selected.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.observe.DataBaseChangedSubject;
import com.telraria.smarthome.observe.IDataBaseObserver;
import com.telraria.smarthome.ui.activity.DeviceActivity;
import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;
import com.telraria.smarthome.ui.view.SingleChoiceDialog2;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrFrameLayout;

import unnamed.DeleteAllDialogListener;
import unnamed.ReloadClickListener;
import unnamed.MessageActionReceiver;
import unnamed.MessageListRefreshHandler;

public class AllMessageFragment extends BeadFragment implements
															IDataBaseObserver, AdapterView.OnItemClickListener,
															AdapterView.OnItemLongClickListener
{
	public static final String					TAG					= "AllMessageFragment";

	public View									parentView;

	public LoadMoreListViewContainer			loadMoreListViewContainer;
	public ListView								mHMessageListView;
	public HMessageAdapter						mHMessageAdapter;
	public DeviceListManager					mDeviceListManager;
	public MessageListManager					mHMessageManager;
	public PtrFrameLayout						mPtrFrameLayout;
	public Wait4aWhileFragment					wait4aWhilefragment;
	public FrameLayout							top_bk;
	public LinearLayout							ll_loading;
	public TextView								hm_message;

	public MainActivity							parentActivity;
	public Context								mContext;
	public BroadcastReceiver					mBroadcastReceiver;

	public final boolean						DEBUG				= true;
	/**
	 * True means browsing mode and false means multi-select mode; menu visibility, the subtitle
	 * format and the tap behaviour all branch on it.
	 */
	public Boolean								mInitState			= true;
	/**
	 * These are assigned only in onCreateOptionsMenu and are null before it runs; onResume and
	 * setUserVisibleHint check for null before using them.
	 */
	public MenuItem								menu_checkall, menu_delete, menu_download, action_details;
	/**
	 * Assigned by initActionBar, which runs from onCreateOptionsMenu.
	 */
	public ActionBar							bar					= null;

	/**
	 * Request code given to the device picker through setTargetFragment; onActivityResult acts
	 * only on this code.
	 */
	public static final int						SELECT_DEVICE		= 1;
	/**
	 * Same value as Activity.RESULT_OK.
	 */
	public static final int						RESULT_OK			= -1;
	/**
	 * Receives the two actions added in onCreateView before the receiver is registered with it.
	 */
	public IntentFilter							filter				= new IntentFilter();
	/**
	 * Set true in onSaveInstanceState, and set back to false in onCreate, onCreateView and
	 * onResume.
	 */
	public boolean								isOnSaveInstanceState= false;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isOnSaveInstanceState = false;
		if (DEBUG) Log.i(TAG, "onCreate");
		mDeviceListManager = DeviceListManager._instance;
		mHMessageManager = MessageListManager.getInstance(null);
		mHMessageAdapter = HMessageAdapter.createHMessageAdapter(getContext());
		parentActivity = (MainActivity) getActivity();
		// Registration makes onDataBaseChanged receive table changes; onDestroy removes the
		// observer, which pairs with this call.
		DataBaseChangedSubject.DataBaseChangedSubjectHolder.instance.addObserver(this);

		// Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
		// for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.device_message, menu);
		// Runs before the items are looked up because it assigns bar, which later handlers use to
		// set the subtitle.
		initActionBar();
		menu_checkall = menu.findItem(R.id.menu_checkall);
		menu_delete = menu.findItem(R.id.menu_delete);
		action_details = menu.findItem(R.id.action_details);
		menu_download = menu.findItem(R.id.menu_download);
		if (action_details != null) action_details.setVisible(true);
		// Selection actions are hidden here only in browsing mode; otherwise their visibility is
		// left as the inflated menu sets it.
		if (menu_checkall != null && mInitState) menu_checkall.setVisible(false);
		if (menu_delete != null && mInitState) menu_delete.setVisible(false);
		if (menu_download != null && mInitState) menu_download.setVisible(false);
	}

	private void initActionBar()
	{

		bar = getContext().getSupportActionBar();

		// The mask limits the change to the logo and home-as-up flags, so the bar's other display
		// options stay as they were.
		int options = bar.getDisplayOptions() | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP;
		int mask = ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP;
		bar.setDisplayOptions(options, mask);
		bar.setTitle(getContext().getString(R.string.title_message));
		if (!mInitState)
		{
			// In selection mode the subtitle reads selected/loaded, e.g. 3 of 20 loaded messages
			// selected gives "[3/20]".
			bar.setSubtitle(new StringBuilder("[")
					.append(mHMessageManager.getSelectedMessageCount()).append("/")
					.append(mHMessageManager.getMessageListCount()).append("]").toString());
		} else
		{
			bar.setSubtitle(new StringBuilder("[").append(getContext().getString(R.string.all_devices)).append("]").toString());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (DEBUG) Log.i(TAG, "onCreateView");
		isOnSaveInstanceState = false;
		parentActivity = (MainActivity) getActivity();
		parentView = inflater.inflate(R.layout.fragment_profile_1, container, false);

		// The receiver is registered and later unregistered on this same context, so both calls
		// must use mContext.
		mContext = getContext().getBaseContext();
		top_bk = (FrameLayout) parentView.findViewById(R.id.top_bk);

		loadMoreListViewContainer = (LoadMoreListViewContainer) parentView.findViewById(R.id.load_more_list_view_container1);
		loadMoreListViewContainer.useDefaultHeader();
		// Load-more no longer starts by itself when the list is scrolled to its end.
		loadMoreListViewContainer.setAutoLoadMore(false);

		ll_loading = (LinearLayout) parentView.findViewById(R.id.loading);
		ll_loading.setVisibility(View.GONE);

		top_bk.setVisibility(View.GONE);
		setUpViews();
		wait4aWhilefragment = Wait4aWhileFragment.newInstance(1);
		wait4aWhilefragment.setCancelable(false);

		// The receiver is registered here and unregistered in onDestroyView, so it is live only
		// while the view exists.
		filter.addAction("DISMISS_WAIT4AWHILE1");
		filter.addAction("MESSAGE_IS_NOT_VIDEO1");
		mBroadcastReceiver = new MessageActionReceiver(this);
		mContext.registerReceiver(mBroadcastReceiver, filter);

		return parentView;
	}

	private void setUpViews()
	{
		mHMessageListView = (ListView) parentView.findViewById(R.id.hmListv);
		mHMessageListView.setOnItemClickListener(this);
		mHMessageListView.setOnItemLongClickListener(this);
		mPtrFrameLayout = (PtrFrameLayout) parentView.findViewById(R.id.load_more_list_view_ptr_frame);
		mPtrFrameLayout.setDurationToClose(300);
		mPtrFrameLayout.setDurationToCloseHeader(300);
		// Pulling down hands the refresh to MessageListRefreshHandler, which is given this
		// fragment.
		mPtrFrameLayout.setPtrHandler(new MessageListRefreshHandler(this));
		// This 3dp header takes list position 0, which is why the click handlers ignore position 0
		// and read message position - 1.
		View headerView = new View(mContext);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
												AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(3.0f)));
		mHMessageListView.addHeaderView(headerView);
		// The header must be added before the adapter is set, because older ListView versions
		// reject addHeaderView after setAdapter.
		mHMessageListView.setAdapter(mHMessageAdapter);
	}

	/**
	 * Loads the 5 latest messages when the flag is true, otherwise up to 50 more messages.
	 */
	@SuppressWarnings("rawtypes")
	public class LoadMessagesTask extends AsyncTask
	{

		/**
		 * Left false after a latest-messages fetch and true after a load-more fetch; onPostExecute
		 * shows its toasts only for the latter.
		 */
		public boolean	loadMore	= true;
		/**
		 * Stays -1 unless a load-more fetch ran, so neither toast branch in onPostExecute fires
		 * for a latest-messages fetch.
		 */
		public long		loadedCount	= -1;

		@Override
		public Object doInBackground(Object... params)
		{
			// A cancelled task does no fetching and simply returns null.
			if (isCancelled()) {}
			else
			{
				// The first parameter must be a Boolean; setUserVisibleHint passes true.
				Boolean flag = (Boolean) params[0];

				if (flag == true)
				{
					long timeSlot = 5;

					mHMessageManager.getLatestMessages(timeSlot);
					loadMore = false;
				} else
				{
					long moreCount = 50;
					// The returned count is the number of messages this fetch added; 0 leads to
					// the "nothing updated" toast.
					loadedCount = mHMessageManager.getMoreMessageList(moreCount);
					loadMore = true;
				}

				mHMessageManager.updateDataSet(mHMessageAdapter);
			}
			return null;
		}

		@Override
		public void onPostExecute(Object result)
		{
			// Runs on the UI thread; it closes the pull header and ends the load-more footer,
			// passing whether the list is empty and false for hasMore.
			mPtrFrameLayout.refreshComplete();
			loadMoreListViewContainer.loadMoreFinish(mHMessageManager.isEmpty(), false);

			if (loadMore)
			{
				if (loadedCount == 0)
				{
					Toast.makeText(mContext, R.string.nothing_updated, Toast.LENGTH_SHORT).show();
				} else if (loadedCount > 0)
				{
					// The toast shows loaded against total, e.g. "100" loaded out of "250" stored,
					// filled into the message_show_count format.
					String str = String.format(getString(R.string.message_show_count), mHMessageManager.getMessageListCount(),
												mHMessageManager.getTotalHMessageCount());
					Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (DEBUG) Log.i(TAG, "onActivityResult");

		if (requestCode == SELECT_DEVICE)
		{
			// "CHECKED" carries the index picked in the device list, defaulting to 0 when the
			// extra is absent.
			int position = data.getIntExtra("CHECKED", 0);
			Deviceinfo deviceInfo = (Deviceinfo) mDeviceListManager.getDeviceList().get(position);
			// Only these four device types open DeviceActivity; a device of any other type is
			// ignored.
			if (deviceInfo.getDeviceTypeValue() == EnumDeviceType.PEEP_HOLE.getValue()
					|| deviceInfo.getDeviceTypeValue() == EnumDeviceType.DOOR_BELL.getValue()
					|| deviceInfo.getDeviceTypeValue() == EnumDeviceType.CRYSTAL_BELL.getValue()
					|| deviceInfo.getDeviceTypeValue() == EnumDeviceType.CHARM_BELL.getValue())
			{
				Intent intent = new Intent(getActivity(), DeviceActivity.class);
				intent.putExtra("device_fragment", 0);
				intent.putExtra("device_fragment_device", deviceInfo);
				startActivity(intent);
			}

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		// In browsing mode the home button acts as back; in selection mode it only leaves
		// selection mode and clears the selection.
		if (itemId == android.R.id.home)
		{
			if (mInitState)
			{
				getContext().onBackPressed();
			} else
			{
				mInitState = true;
				menu_checkall.setVisible(false);
				menu_delete.setVisible(false);
				menu_download.setVisible(false);
				action_details.setVisible(true);
				mHMessageManager.setAllMessageUnselected();
				mHMessageAdapter.notifyDataSetChanged();
			}
		} else if (itemId == R.id.action_details)
		{
			// One device opens directly, several show a picker whose choice comes back through
			// onActivityResult, and no devices does nothing.
			if (mDeviceListManager.getDeviceList().size() == 1)
			{
				Deviceinfo deviceInfo = (Deviceinfo) mDeviceListManager.getDeviceList().get(0);
				if (deviceInfo.getDeviceTypeValue() == EnumDeviceType.PEEP_HOLE.getValue()
						|| deviceInfo.getDeviceTypeValue() == EnumDeviceType.DOOR_BELL.getValue()
						|| deviceInfo.getDeviceTypeValue() == EnumDeviceType.CRYSTAL_BELL.getValue()
						|| deviceInfo.getDeviceTypeValue() == EnumDeviceType.CHARM_BELL.getValue())
				{
					Intent intent = new Intent(getActivity(), DeviceActivity.class);
					intent.putExtra("device_fragment", 0);
					intent.putExtra("device_fragment_device", deviceInfo);
					startActivity(intent);
				}
			} else if (mDeviceListManager.getDeviceList().size() > 1)
			{
				String[] deviceNames = new String[mDeviceListManager.getDeviceList().size()];
				for (int i = 0; i < mDeviceListManager.getDeviceList().size(); i++)
				{
					deviceNames[i] = ((Deviceinfo) mDeviceListManager.getDeviceList().get(i)).getDeviceName();
				}
				SingleChoiceDialog2 dialog = SingleChoiceDialog2.newInstance(R.string.select_device, deviceNames, null, 0);
				// Making this fragment the target with SELECT_DEVICE routes the picker's result
				// into onActivityResult.
				dialog.setTargetFragment(this, SELECT_DEVICE);
				dialog.show(getFragmentManager(), "dialog_select_device");
			}
		} else if (itemId == R.id.menu_checkall)
		{
			// Check-all works as a toggle: when everything is already selected it clears the
			// selection and returns to browsing mode.
			if (mHMessageManager.isAllMessageSelected())
			{
				menu_checkall.setVisible(false);
				menu_delete.setVisible(false);
				menu_download.setVisible(false);
				action_details.setVisible(true);
				mHMessageManager.setAllMessageUnselected();
				mInitState = true;
			} else
			{
				mHMessageManager.setAllMessageSelected();
			}
			mHMessageAdapter.notifyDataSetChanged();
		} else if (itemId == R.id.menu_delete)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.note);
			builder.setMessage(R.string.whether_del_message);
			// Deletion happens only if the user confirms, through DeleteAllDialogListener, which
			// receives this fragment.
			builder.setPositiveButton(R.string.yes, new DeleteAllDialogListener(this));
			builder.setNegativeButton(R.string.no, null);
			builder.show();
		} else if (itemId == R.id.menu_download)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.note);
			builder.setMessage(R.string.whether_download_video);
			// Download also waits for confirmation, handled by ReloadClickListener with this
			// fragment.
			builder.setPositiveButton(R.string.yes, new ReloadClickListener(this));
			builder.setNegativeButton(R.string.no, null);
			builder.show();
		}
		// The subtitle is rebuilt after every item, so it reflects any mode change made above.
		if (!mInitState)
		{
			bar.setSubtitle(new StringBuilder("[").append(mHMessageManager.getSelectedMessageCount())
							.append("/").append(mHMessageManager.getMessageListCount()).append("]").toString());
		} else
		{
			bar.setSubtitle(new StringBuilder("[")
					.append(getContext().getString(R.string.all_devices)).append("]").toString());
		}
		// Returns false for every item, so the selection is not reported as consumed here.
		return false;
	}

	@Override
	public boolean processBackPressed()
	{
		// In selection mode a back press only leaves selection mode and returns true; in browsing
		// mode false leaves the press unhandled here.
		if (!mInitState)
		{
			mHMessageManager.setAllMessageUnselected();
			mHMessageAdapter.notifyDataSetChanged();
			mInitState = true;
			menu_checkall.setVisible(false);
			menu_delete.setVisible(false);
			menu_download.setVisible(false);
			action_details.setVisible(true);
			bar.setSubtitle(new StringBuilder("[")
					.append(getContext().getString(R.string.all_devices)).append("]").toString());
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyOptionsMenu()
	{
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Matches the registerReceiver call made on mContext in onCreateView.
		mContext.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (DEBUG) Log.i(TAG, "onDestroy");
		// The selection is kept in the MessageListManager rather than in this fragment, so it is
		// cleared here before the fragment goes away.
		if (!mInitState)
		{
			mInitState = true;
			mHMessageManager.setAllMessageUnselected();
		}
		DataBaseChangedSubject.DataBaseChangedSubjectHolder.instance.removeObserver(this);
	}

	@Override
	public void onDataBaseChanged(DataBaseTable table, Action action)
	{
		// Changes are ignored unless MainActivity's current page is 1 and the changed table is
		// MESSAGE.
		if (parentActivity.getCurrentPage() != 1)
			return;
		if (!table.equals(DataBaseTable.MESSAGE)) return;
		mHMessageManager.updateDataSet(mHMessageAdapter);

		loadMoreListViewContainer.loadMoreFinish(mHMessageManager.isEmpty(), false);
		// only the first two kinds of change scroll to the end of the list
		int ordinal = action.ordinal();
		if (ordinal == 0 || ordinal == 1)
		{
			// The index is total count minus one, e.g. 20 stored messages select list position 19.
			mHMessageListView.setSelection((int) mHMessageManager.getTotalHMessageCount() - 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		// Position 0 is the spacer header, not a message.
		if (position == 0) return;
		RelativeLayout llBak;
		TextView hm_time;
		if (mInitState)
		{
			if (DEBUG) Log.i(TAG, "fff postion="+position);
			MessageAbstract messageVo = mHMessageManager.getMessage(position - 1);
			MessagePeepHoleDoorBell mMessagePeepHoleBell = messageVo.getMessagePeepHoleDoorBell();
			// Unread messages are marked read and their row text is recoloured at once, without
			// waiting for the adapter to redraw.
			if(!messageVo.isRead()){
				mHMessageManager.setMessageReaded(messageVo);
				hm_time = (TextView) arg1.findViewById(R.id.hm_time);
				hm_time.setTextColor(Color.WHITE);
				hm_message=(TextView) arg1.findViewById(R.id.hm_message);
				hm_message.setTextColor(Color.BLACK);
			}
			hm_message=(TextView) arg1.findViewById(R.id.hm_message);
			if(hm_message!=null){
				// The message text scrolls as a marquee that runs once.
				hm_message.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				hm_message.setMarqueeRepeatLimit(1);
			}
			Bundle bundle = new Bundle();
			
			String pathString = mMessagePeepHoleBell.getPicturePath();
			String device_id = messageVo.getDevice().getFeedId();// 设备id
			bundle.putString("videopath", mMessagePeepHoleBell.getVideoPath());
			bundle.putString("deviceid", device_id);
			bundle.putString("delmessage", pathString);//图片存储路径
			bundle.putInt("messageid", messageVo.getId());
			bundle.putLong("timeslot", messageVo.getTime().getTime());
			// VideoPlayerActivity receives these values as a Bundle under the "message" extra,
			// with isrealTime set to false.
			bundle.putBoolean("isrealTime", false);

			Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
			intent.putExtra("message", bundle);
			startActivity(intent);
		} else
		{
			llBak = (RelativeLayout) arg1.findViewById(R.id.hmbackground);
			MessageAbstract messageAbstract = mHMessageManager.getMessage(position - 1);
			// Selection mode toggles the tapped message; deselecting the last selected one returns
			// to browsing mode.
			if (mHMessageManager.isMessageSelected(messageAbstract))
			{
				mHMessageManager.setMessageSelectedState(messageAbstract, false);
				llBak.setBackgroundResource(R.drawable.card_unpressed_background_message);
				if (mHMessageManager.isNoMessageSelected())
				{
					menu_checkall.setVisible(false);
					menu_delete.setVisible(false);
					menu_download.setVisible(false);
					action_details.setVisible(true);
					mInitState = true;
					bar.setSubtitle(new StringBuilder("[")
							.append(getString(R.string.all_devices)).append("]").toString());
				}
			} else
			{
				mHMessageManager.setMessageSelectedState(messageAbstract, true);
				llBak.setBackgroundResource(R.drawable.card_selected_background_message);
			}
			// After a return to browsing mode this changes nothing, so the "[all devices]"
			// subtitle set above stays.
			updateTitle();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id)//多选条件
	{

		// The spacer header cannot be long-pressed; returning false leaves the press unconsumed.
		if (position == 0) return false;
		if (mInitState)
		{
			menu_checkall.setVisible(true);
			menu_delete.setVisible(true);
			menu_download.setVisible(true);
			action_details.setVisible(false);
			mInitState = false;
		}

		// A long press only selects, so a long press on a message that is already selected leaves
		// it selected.
		MessageAbstract message = mHMessageManager.getMessage(position - 1);
		mHMessageManager.setMessageSelectedState(message, true);
		RelativeLayout lat = (RelativeLayout) v.findViewById(R.id.hmbackground);
		lat.setBackgroundResource(R.drawable.card_selected_background_message);
		updateTitle();

		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	/**
	 * Runs only in selection mode, e.g. 2 selected of 30 loaded gives "[2/30]".
	 */
	public void updateTitle()
	{
		if (!mInitState)
		{
			bar.setSubtitle(new StringBuilder("[").append(mHMessageManager.getSelectedMessageCount())
							.append("/").append(mHMessageManager.getMessageListCount()).append("]").toString());
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Umeng page timing pairs this end with the onPageStart in onResume under the same page
		// name.
		MobclickAgent.onPageEnd("AllMessageFragment");
		if (DEBUG) Log.i(TAG, "onPause");
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("AllMessageFragment");
		if (DEBUG) Log.i(TAG, "onResume");
		isOnSaveInstanceState = false;
		if (wait4aWhilefragment != null)
		{
			// The wait dialog exists only after onCreateView, hence the null check.
			wait4aWhilefragment.dismiss();
		}
		mInitState = true;
		if (menu_checkall != null) menu_checkall.setVisible(false);
		if (menu_delete != null) menu_delete.setVisible(false);
		if (menu_download != null) menu_download.setVisible(false);
		if (action_details != null) action_details.setVisible(true);
		// The subtitle is replaced only if one was already set, which happens once initActionBar
		// has run.
		if (bar != null && bar.getSubtitle() != null)
		{
			bar.setSubtitle(new StringBuilder("[")
					.append(getContext().getString(R.string.all_devices)).append("]").toString());
		}

		mHMessageManager.setAllMessageUnselected();

		parentView.clearAnimation();
		// Redraws the rows so that backgrounds left from a selection return to the unselected
		// state.
		mHMessageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		isOnSaveInstanceState = true;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Runs when the hosting pager reports that this page has become visible.
		if (isVisibleToUser)
		{
			mInitState = true;
			if (menu_checkall != null) menu_checkall.setVisible(false);
			if (menu_delete != null) menu_delete.setVisible(false);
			if (menu_download != null) menu_download.setVisible(false);
			if (bar != null && bar.getSubtitle() != null)
			{
				bar.setSubtitle(new StringBuilder("[").append(getContext().getString(R.string.all_devices))
								.append("]").toString());
			}
			mHMessageManager = MessageListManager.getInstance(null);
			mHMessageManager.setAllMessageUnselected();
			mHMessageManager.clearListsAndUpdate(mHMessageAdapter);
			// The task runs asynchronously, so the next line positions the list using the count
			// available before the fetch finishes.
			new LoadMessagesTask().execute(true);
			mHMessageListView.setSelection((int) mHMessageManager.getTotalHMessageCount() - 1);
		}
	}
}
