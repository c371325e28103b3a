/*
 * Shows a list of cloud-stored alarm messages from the user's devices, loads them page by page
 * from a remote API and caches their files under one folder per device. When the fragment becomes
 * visible, initOOS asks for an OSS token for the first device that its feed-id check accepts.
 * refreshData then requests the newest messages, and handleMessageJsonData turns each JSON entry
 * into a CloudMessage in the shared CloudMessageListManager, which the list adapter reads
 * directly. A long press moves the action bar from browsing into a selection state with check-all,
 * delete and download items. Downloading turns each selected recording into an MP4 under
 * DCIM/Camera; the static isFileDownloaded flag links that polling loop to the asynchronous OSS
 * download.
 */
package com.telraria.smarthome.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APICloudStorage;
import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.ByteArrayUtils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.image.SequenceEncoderMp4;
import com.telraria.smarthome.manager.CloudMessageListManager;
import com.telraria.smarthome.manager.CloudMessageListManager.CloudMessage;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.ui.activity.DeviceActivity;
import com.telraria.smarthome.ui.activity.DoorViewVideoPlayActivity;
import com.telraria.smarthome.ui.view.MessageItemImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import in.srain.cube.views.ptr.PtrHandler;
import unnamed.StringHelper;
import unnamed.JsonArrayUtils;
import unnamed.HandlerCallback;
import unnamed.JsonException;
import unnamed.TurnOnClickListener;
import unnamed.JsonObject;
import unnamed.DeleteConfirmListener;
import unnamed.CloudStorageDialogListener;
import unnamed.CloudMessagePtrHandler;
import unnamed.CloudStorageMessageResultListener;
import unnamed.CloudStorageResultListener;
import unnamed.FileDownloadCallback;

/**
 * The fragment is itself the list's click and long-click listener, and the helper objects built in
 * its constructor each receive this instance so they can call back into it.
 */
public class CloudStorageMessageFragment extends BeadFragment 
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	public final String TAG = CloudStorageMessageFragment.class.getSimpleName();

	public Context mContext;
	
	/**
	 * Codes for the what field of messages posted to handler; the ones this class sends are
	 * SHOW_TOAST, DOWNLOAD_FAILED, MESSAGE_IS_NOT_VIDEO and DISMISS_WAIT4AWHILE.
	 */
	public final int UPDATE_LIST_VIEW = 1;
	public final int LOAD_MESSAGE_FAILED = 2;
	public final int SHOW_TOAST = 3;
	public final int DELETE_SELECTED_MESSAGE = 5;
	public final int DISMISS_WAIT4AWHILE = 6;
	public final int DOWNLOAD_FAILED = 7;
	public final int MESSAGE_IS_NOT_VIDEO = 8;
	
	/**
	 * Request code matched in onActivityResult for the device picker's result.
	 */
	public static final int SELECT_DEVICE = 1;
	
	///View组件
	public ListView msgListView;
	public CloudMessageAdapter messageAdapter;
	public LinearLayout ll_no_cloud_message_note;
	public TextView tv_turn_on_cloud_stroage;
	
	public PtrFrameLayout mPtrFrameLayout;
	public PtrHandler myPtrHandler;
	
	//Action Bar组件
	public ActionBar actionBar;
	public MenuItem menuCheckall;
	public MenuItem menuDelete;
	public MenuItem menuRefresh;
	public MenuItem menuDownload;
	
	
	//ActionBar状态
	public boolean initState = true;
	/**
	 * Set in onSaveInstanceState and cleared in onCreate, onCreateView and onResume; refreshData
	 * does nothing while it is set, because showing a DialogFragment after the state is saved
	 * throws IllegalStateException.
	 */
	public boolean isOnSaveInstanceState = false;
	
	public CloudMessageListManager cloudMessageManager;
	public DeviceListManager mDeviceListManager;
	
	/**
	 * Paging cursor: Integer.MAX_VALUE means no page has loaded yet, and after each response it
	 * holds the id of the last entry processed.
	 */
	public int latestMsgId;
	public final int defaultQueryNum = 10;
	/**
	 * Page size that refreshData asks for when it reloads the list from the start.
	 */
	public final int defaultInitQueryNum = 5;
	public String clientId; 
		
	public OSS oss;
	public String bucketName;
	/**
	 * Shared between threads and therefore volatile: saveObjectFile and downloadMessage set it to
	 * false before starting a download, and downloadMessage polls it until it is true again.
	 */
	public static volatile boolean isFileDownloaded = true;	
    
	public Handler handler;
	
	public AccessResultListener getCloudMsgResult;
	
	public Wait4aWhileFragment wait4aWhileFragment;
	
	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs the fragment, so
	 * messages posted from worker threads are handled on that thread.
	 */
	public CloudStorageMessageFragment(){
		super();
		
		handler = new Handler(new HandlerCallback(this));
		myPtrHandler = new CloudMessagePtrHandler(this);
		getCloudMsgResult = new CloudStorageMessageResultListener(this);
	}
	
	/**
	 * Asynchronous: returns at once and passes the local target path to FileDownloadCallback. When
	 * oss is not yet set, it only logs and starts no download.
	 */
	private void downloadFileFormOOS(String fileName, String localFileName){
		
		GetObjectRequest get = new GetObjectRequest(bucketName, fileName);	
		if(oss == null){
			Log.d(TAG, "oss is null, cannot get cloud message");
			return;
		}
		oss.asyncGetObject(get, new FileDownloadCallback(this, localFileName));	
    	
	}
	
	
	/**
	 * Returns the per-device cache folder with a trailing separator, so callers can append a file
	 * name, or null when the path cannot be resolved or the deviceId leads outside the base
	 * folder. For example, a deviceId of "../x" resolves above the base and yields null. An empty
	 * deviceId resolves to the base itself and is accepted.
	 */
	private String getCloudMessageDir(String deviceId){
		String subPath = AppConfig.DEFAULT_APP_CLOUD_MESAGE_PATH + deviceId + File.separator;
		try {
			String base = new File(AppConfig.DEFAULT_APP_CLOUD_MESAGE_PATH).getCanonicalPath();
			String dir = new File(subPath).getCanonicalPath();
			if(!dir.equals(base) && !dir.startsWith(base + File.separator)){
				Log.d(TAG, "device directory outside cloud message path");
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return subPath;
	}
	
	/**
	 * Object keys become flat file names with "/" replaced by "_", e.g. "a/b.jpg" becomes
	 * "a_b.jpg". A cached file is decoded at once; otherwise a download starts and null is
	 * returned, so the row shows no image until getView binds it again after the file arrives.
	 */
	private Bitmap getThumbnail(Context context, String deviceId, String thumbnailUrl){

		Bitmap thumbnail;
				
		String subPath = getCloudMessageDir(deviceId);
		if(subPath == null){
			return null;
		}
		final String path = StringHelper.newBuilder(subPath).append(thumbnailUrl.replace("/", "_").toString()).toString();
		
		if(isFileExists(subPath , thumbnailUrl.replace("/", "_"))){
			
			thumbnail = BitmapFactory.decodeFile(path);
			
		}else{
			
			downloadFileFormOOS(thumbnailUrl, path);
			thumbnail = null;

		}
		
		return thumbnail;
	}
	
	/**
	 * Also creates the folder when it is missing, so a download started right after this check has
	 * a directory to write into.
	 */
	private boolean isFileExists(String subPath, String fileName){
		File dir = new File(subPath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		File file = new File(dir, fileName);
		if(file.exists()){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * Starts the cursor at the "nothing loaded" value.
	 */
	private void init(){
		latestMsgId = Integer.MAX_VALUE;
	}
	
	/**
	 * Must run after the menu items are looked up in onCreateOptionsMenu, because it sets their
	 * visibility. The two-argument setDisplayOptions changes only the logo and home-as-up flags
	 * and leaves the other display options as they are.
	 */
	private void initActionBar(){
    	
		actionBar = getContext().getSupportActionBar();
		
		int actionBarDisplayOptions = actionBar.getDisplayOptions();
        actionBarDisplayOptions |= ActionBar.DISPLAY_USE_LOGO;
        actionBarDisplayOptions |= ActionBar.DISPLAY_HOME_AS_UP;

		actionBar.setDisplayOptions(
				actionBarDisplayOptions,
                ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP);
                          
        this.actionBar.setTitle(getContext().getString(R.string.title_cloud_message));
		this.actionBar.setSubtitle(null);
		
		menuRefresh.setVisible(true);
		menuCheckall.setVisible(false);
		menuDelete.setVisible(false);
		menuDownload.setVisible(false);
	}
	
	/**
	 * Starts a download only when the file is not cached yet, clearing the shared flag first, and
	 * never waits for it to finish.
	 */
	private void saveObjectFile(Context context, String deviceId, String objectName) {
		
		String subPath = getCloudMessageDir(deviceId);
		if(subPath == null){
			return;
		}
		
		String path = StringHelper.newBuilder(subPath).append(objectName.replace("/", "_").toString()).toString();
		
		if(!isFileExists(subPath, objectName.replace("/", "_"))){
			isFileDownloaded = false;
			downloadFileFormOOS(objectName, path);
		}
		
	}
	
	/**
	 * Empties the list and resets the cursor before requesting the first defaultInitQueryNum (5)
	 * messages; the response goes to getCloudMsgResult. Without an OSS client no request is made,
	 * so the wait dialog is closed right away. It relies on wait4aWhileFragment, which
	 * onCreateView creates.
	 */
	public final void refreshData(){
		if(isOnSaveInstanceState){
			return ;
		}
		
		wait4aWhileFragment.show(getFragmentManager(), TAG);
		
		cloudMessageManager.clearMessage();
		latestMsgId = Integer.MAX_VALUE;
		if(oss != null){
			APICloudStorage.getCloudStorageMessageList(clientId, latestMsgId, defaultInitQueryNum, getCloudMsgResult);
		}else{
			wait4aWhileFragment.dismiss();
		}		
	}
	
	/**
	 * In selection mode, Back only clears the selection and returns to browsing; it leaves the
	 * screen only in the initial state.
	 */
	private void backPressed() {

		if(initState){
			getContext().onBackPressed();
		}else{
			cloudMessageManager.setAllMessageUnselected();
			setStateInit();
			cloudMessageManager.updateDataSet(messageAdapter);
		}
	}
	
	/**
	 * Browsing state: only refresh is visible and the selection subtitle is removed.
	 */
	public final void setStateInit(){
		initState = true;						
		menuRefresh.setVisible(true);	
		menuCheckall.setVisible(false);
		menuDelete.setVisible(false);
		menuDownload.setVisible(false);		
		actionBar.setSubtitle(null);
	}
	
	/**
	 * Selection state: refresh is hidden, the three selection actions are shown, and the subtitle
	 * shows the count.
	 */
	private void setStateSelected(){
		initState = false;
		menuRefresh.setVisible(false);	
		menuCheckall.setVisible(true);
		menuDelete.setVisible(true);
		menuDownload.setVisible(true);		
		
		uptateSubtitleBar();
	}
	
	
	
	
	/**
	 * Shows selected/total, e.g. 2 of 7 messages selected gives "[2/7]".
	 */
	private void uptateSubtitleBar(){
		int count = cloudMessageManager.getSelectedMessageCount();
		int total = cloudMessageManager.getMessageCount();
		StringBuilder sb = StringHelper.newBuilder("[");
		sb.append(count).append("/").append(total).append("]");
		actionBar.setSubtitle(sb.toString());
	}
	
	/**
	 * Expects an "alarm_info" array of objects that carry id, deviceId, thumbnail, fileName,
	 * alarmType, msgType and timeStamp. Each entry is added at the head of the list, so the
	 * entries show in the reverse of the array's order. A JsonException stops the loop partway:
	 * entries already added stay, but the adapter is not updated and no toast is sent.
	 */
	public final void handleMessageJsonData(JsonObject message){
		
		try {
			JsonArrayUtils alarmInfo = message.getJsonArray("alarm_info");
			int alarmInfoLen = alarmInfo.length();
			int num = alarmInfoLen;
			
			//for init query
			if(latestMsgId == Integer.MAX_VALUE){
				// A first-page response replaces whatever the manager currently holds instead of
				// adding to it.
				cloudMessageManager.clearMessage();				
			}
			
			for(int i = 0; i < alarmInfoLen; i++){
				
				Object temp = alarmInfo.get(i);
				JsonObject alarmMsgInfo;
			
				alarmMsgInfo = (JsonObject) temp;
				
				Log.d(TAG, alarmMsgInfo.toString());
				
				int id = alarmMsgInfo.getInt("id");
				String deviceId = alarmMsgInfo.get("deviceId").toString();
				String thumbnail = alarmMsgInfo.get("thumbnail").toString();
				CloudMessage cloudMsg = new CloudMessage(
						id						
						,deviceId
						,thumbnail
						,alarmMsgInfo.get("fileName").toString()
						,alarmMsgInfo.get("alarmType").toString()
						,alarmMsgInfo.get("msgType").toString()
						,alarmMsgInfo.getLong("timeStamp"));
				
				cloudMessageManager.addMessageToHead(cloudMsg);							
				// Starts fetching the thumbnail now, so a later getView can find it in the cache.
				saveObjectFile(mContext, deviceId, thumbnail);
				// After the loop, the cursor holds the id of the last entry in the array, which is
				// the point the next page continues from.
				latestMsgId = id;
			}
			
			cloudMessageManager.updateDataSet(messageAdapter);
					
			//tell the user the number of messages have load
			Message stringMsg = Message.obtain();
			stringMsg.what = SHOW_TOAST;
			// An empty page gives the "no more data" toast; otherwise the count is shown, e.g.
			// "load_x_messages" with 5. The toast goes through handler so it appears on the
			// handler's thread.
			if(num == 0){
				stringMsg.obj = this.getString(R.string.no_more_data);
			}else{
				stringMsg.obj = String.format(this.getString(R.string.load_x_messages), num);
			}		
			handler.sendMessage(stringMsg);
						
		} catch (JsonException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests one token, for the first device its check accepts, and then returns. When no device
	 * passes the check, it shows the "not supported" toast instead. With no devices at all, it
	 * goes straight to refreshData, which closes the wait dialog when oss is still null.
	 */
	private void initOOS(Context context){
		
		List<Deviceinfo> deviceInfoList = DeviceListManager._instance.getDeviceList();
		
		if(deviceInfoList.size() != 0){
			
			for(Deviceinfo deviceinfo: deviceInfoList){
				
				boolean isAvailble = true;
				
				String feedId = deviceinfo.getFeedId();
				
				// Each feed id must be at least 7 characters long, because fixed single characters
				// are taken from positions 0 to 6.
				String typeStr = feedId.substring(0, 1);
				String hardwareModelStr = feedId.substring(1, 2);
				String iCStr = feedId.substring(2,3);
				String protocolModelStr = feedId.substring(3, 4);
				String systemArchitectureStr = feedId.substring(4,5);
				String peripheralStr = feedId.substring(5, 6);
				String factoryArchitectureStr = feedId.substring(6, 7);
				String restStr = feedId.substring(7);		
				
				// A device is excluded only when characters 0, 1, 2, 5 and 6 all match; characters
				// 3 and 4 and the rest of the id are taken but not tested.
				if(typeStr.equals("M") && hardwareModelStr.equals("A") && iCStr.equals("1") && peripheralStr.equals("1") && factoryArchitectureStr.equals("C")){
					
					isAvailble = false;
					
				}
				
				if(isAvailble){
					APICloudStorage.getOosStsToken(AppConfig.getClientId(), new CloudStorageResultListener(this));
					return;
				}
				
			}
			
			Toast.makeText(context, 
						R.string.device_not_support_cloud_storage, 
						Toast.LENGTH_LONG).show();

		}else{
			refreshData();
		}
		
	}
		
	/**
	 * setHasOptionsMenu makes onCreateOptionsMenu run, and that is where the menu fields get their
	 * values. The adapter and manager set up here are used by every later callback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		mContext = getContext();
		clientId = AppConfig.getClientId();
		isOnSaveInstanceState = false;
				
		messageAdapter = new CloudMessageAdapter(mContext);
		
		cloudMessageManager = CloudMessageListManager.getInstance();
		
		mDeviceListManager = DeviceListManager._instance;
				
		init();		
			
	}
	
	/**
	 * The menu fields stay null until this runs, which is why onResume checks each one before
	 * using it.
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
	    // Inflate a menu resource providing Menu items
	    inflater.inflate(R.menu.cloud_message, menu);

	    menuCheckall = menu.findItem(R.id.menu_checkall);
	    menuDelete = menu.findItem(R.id.menu_delete);
	    menuRefresh = menu.findItem(R.id.action_refresh);
	    menuDownload = menu.findItem(R.id.menu_download);
	    
	    initActionBar();
	    
	}
	
	/**
	 * Creates the wait dialog instance that refreshData shows. It also sets up pull-to-refresh
	 * with short 100 ms close animations, driven by myPtrHandler.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		isOnSaveInstanceState = false;
		
		View rootView = inflater.inflate(
				R.layout.fragment_cloud_message, container, false);
		
		msgListView = (ListView) rootView.findViewById(R.id.hmListv);
		
		//set listener
		msgListView.setOnItemClickListener(this);
		msgListView.setOnItemLongClickListener(this);
		
		msgListView.setAdapter(messageAdapter);
		
		
		mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.load_more_list_view_ptr_frame);
		mPtrFrameLayout.setDurationToClose(100);
		mPtrFrameLayout.setDurationToCloseHeader(100);
		mPtrFrameLayout.setPtrHandler(myPtrHandler);
		
		wait4aWhileFragment = Wait4aWhileFragment.newInstance(1);
		
		ll_no_cloud_message_note = (LinearLayout) rootView.findViewById(R.id.ll_no_cloud_message);
		tv_turn_on_cloud_stroage = (TextView) rootView.findViewById(R.id.tv_turn_on_cloud_stroage);
		tv_turn_on_cloud_stroage.setOnClickListener(new TurnOnClickListener(this));
		return rootView;
	}		
	
	/**
	 * Returns false for every item, including the ones it handles. Check-all works as a toggle:
	 * when every message is selected, it clears the selection and leaves selection mode; otherwise
	 * it selects all and updates the count.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
		case android.R.id.home:
			backPressed();
			break;
		case R.id.action_refresh:
			refreshData();
			break;	    
		case R.id.menu_checkall:
			
			if(cloudMessageManager.isAllMessageSelected()){
				cloudMessageManager.setAllMessageUnselected();
				setStateInit();
			}else{
				cloudMessageManager.setAllMessageSelected();
				uptateSubtitleBar();
			}			
			cloudMessageManager.updateDataSet(messageAdapter);
			
			break;
		
		// Delete and download both go through a yes/no dialog; the actual work happens in the
		// positive-button listeners, which receive this fragment.
		case R.id.menu_delete:
			
			new AlertDialog	.Builder(mContext)
  						.setTitle(R.string.note)
			 			.setMessage(R.string.whether_del_message)						 
			 			.setNegativeButton(R.string.no, null)
			 			.setPositiveButton(R.string.yes,new DeleteConfirmListener(this))
			 			.show();	
			break;
		case R.id.menu_download:			
			new AlertDialog	.Builder(mContext)
						.setTitle(R.string.note)
						.setMessage(R.string.whether_download_video)
						.setNegativeButton(R.string.no, null)
						.setPositiveButton(R.string.yes,new CloudStorageDialogListener(this))
						.show();
			break;
		
		
		}

	    return false;
	}
	
	
	
	/**
	 * Handles each selected message in list order, removing its id from the selected set as it
	 * goes. A recording that is not cached yet is downloaded, and the calling thread sleeps in 500
	 * ms steps until the flag clears, so this must not run on the main thread or the UI freezes.
	 */
	public void downloadMessage(){
		
		for(CloudMessage cm : cloudMessageManager.getMsgList()){
			if(cloudMessageManager.getSelectedMsgIdSet().contains(cm.getId())){
				cloudMessageManager.getSelectedMsgIdSet().remove(cm.getId());
				String subPath = getCloudMessageDir(cm.getDeviceId());
				if(subPath == null){
					handler.sendEmptyMessage(DOWNLOAD_FAILED);
					continue;
				}
				String url = cm.getFileName();
				String path = StringHelper.newBuilder(subPath).append(url.replace("/", "_").toString()).toString();
				
				// An empty fileName means the message has no recording, so the user is told it is
				// not a video.
				if(!url.equals("")){
					if(isFileExists(subPath , url.replace("/", "_"))){
						dataToMP4(path);
					}else{
						isFileDownloaded = false;
						downloadFileFormOOS(url , path);
						
						// wait until the download callback marks the file as downloaded
						do{
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}while(isFileDownloaded == false);
						dataToMP4(path);
					}
				}else{
					
					handler.sendEmptyMessage(MESSAGE_IS_NOT_VIDEO);
				}
			}
			
		}
	}
	
	/**
	 * Files under 1024 bytes are rejected as not video. The output name comes from the text
	 * between the last "/" and the first "." anywhere in the path, split on "_". For example,
	 * "abc_1000.bin" gives prefix "abc" and 1000 seconds, which is 1,000,000 ms, formatted as
	 * yyyyMMdd_HHmmss. The result is DCIM/Camera/abc_<that>.mp4.
	 */
	public void dataToMP4(String path){
		File f = new File(path);
		if(f.length() < 1024){		
			Log.d(TAG, StringHelper.newBuilder("length is ").append(f.length()).toString());
			handler.sendEmptyMessage(MESSAGE_IS_NOT_VIDEO);
			return;
		}
		long mStartTime = System.currentTimeMillis();
		
		// path.indexOf finds the first dot in the whole path, not just in the file name, so the
		// folders in the path must not contain a dot.
		String[] n = path.substring(path.lastIndexOf("/") + 1,
				path.indexOf("."))
				.split("_");
		Canvas canvas = new Canvas();
		Date date = new Date(Long.parseLong(n[1]) * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
		String mp4name = sdf.format(date);
		String st = StringHelper.appendAll(StringHelper.newBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()), File.separator, "Camera");
		File dir = new File(st);
		if (!dir.exists())
			dir.mkdir();
		if (!dir.isDirectory())
			dir.mkdir();
		
		String fileName = StringHelper.newBuilder(st).append(File.separator).append(n[0])
				.append("_").append(mp4name).append(".mp4").toString();
		SequenceEncoderMp4 encoder = null;
		
		boolean flag = true;
		RandomAccessFile rf = null;
		int front = 0;
		try {
			encoder = new SequenceEncoderMp4(new File(fileName));
			rf = new RandomAccessFile(path, "r");
			// each record: 2 bytes width, 4 bytes tag, 4 bytes little-endian size, then data
			while (flag) {
				// Reads the 4-byte tag and 4-byte size that follow the 2-byte width field at the
				// current record.
				rf.seek(front + 2);
				byte[] arry = new byte[8];
				// A short read marks the end of the file; the loop stops after this iteration.
				if (rf.read(arry, 0, 8) < 8) {
					rf.close();
					flag = false;
				}
				String word = new String(arry, 0, 4);					
				// Header and end marks have no payload, so the offset moves past their 10-byte
				// record header only.
				if (word.equals("mjpg")) {
					 
					Log.d(TAG, "[VIDEO]header mark");
					front = front + 10;
				} else if (word.equals("end ")) {
					Log.d(TAG, "[VIDEO]end mark");
					front = front + 10;
				} else if (word.equals("00dc")) {
					rf.seek(front);
					byte[] arry1 = new byte[2];
					rf.read(arry1, 0, 2);
					@SuppressWarnings("unused")
					int mWidth = ByteArrayUtils.byteArrayToInt(arry1, 0, arry1.length, true);
					// Frames with a size of zero or less are skipped by 10 bytes, and frames over
					// 0x00010000 (65536) bytes are skipped whole. For example, a 3000-byte frame
					// at offset 0 is read from offset 10, and the next record starts at 3010.
					int size = ByteArrayUtils.byteArrayToIntSmallEnd(arry, 4, 4);
					if(size <= 0){
						front = front + 10;
						continue;
					}
					else if (size > 0x00010000) {
						Log.i(TAG, "[VIDEO]file is too large, size = " + size);
						front = front + size + 10;
						continue;													 
					}													 
					rf.seek(front + 10);
					byte[] arry2 = new byte[size];
					rf.read(arry2, 0, size);							
					Bitmap bp = BitmapFactory.decodeByteArray(arry2, 0,
							arry2.length);
					if (bp == null) {
						Log.d(TAG, "[VIDEO]decode bitmap failed");
					} else {
						// Each decoded frame is drawn onto a square canvas as wide as the frame
						// and centred vertically. For example, a 640x480 frame goes onto a 640x640
						// bitmap at y=(640-480)/2=80, so every encoded image has the same shape.
						Bitmap rbmpsrc = Bitmap.createBitmap(
								bp.getWidth(),
								bp.getWidth(),
								Bitmap.Config.ARGB_8888);
						canvas = new Canvas(rbmpsrc);
						canvas.drawBitmap(bp, 0,
								(rbmpsrc.getHeight() - bp
										.getHeight()) / 2,
								null);
						encoder.encodeImage(rbmpsrc);
					}
					front = front + size + 10;
				} else {
					
					// An unknown tag is skipped using its own size field, or by 10 bytes when that
					// size is not positive, so parsing can pick up again at the next record.
					int size = ByteArrayUtils.byteArrayToIntSmallEnd(arry, 4, 4);
					Log.d(TAG, "[VIDEO]abnormal data, size=" + size + "front="	+ front + "," + arry[0] + "," + arry[1] + arry[2] + "," + arry[3]);
					if(size<=0){
						front = front + 10;
					}else{
						front = front + size + 10;
					}
				}

			}				
		} catch (IOException e) {
			e.printStackTrace();
			
			handler.sendEmptyMessage(DOWNLOAD_FAILED);
		}
		finally{
			if(null != rf)
				try {
					rf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		// The encoder is finished even after a read error, so the frames encoded so far are
		// written out.
		if (encoder != null)
			try {
				encoder.finish();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		long mEndTime = System.currentTimeMillis();
		Log.d(TAG , StringHelper.newBuilder("dataToMP4 spend:").append(String.valueOf(mEndTime-mStartTime)).append("ms").toString());
		handler.sendEmptyMessage(DISMISS_WAIT4AWHILE);
		
		// Asks the media scanner to index the new MP4 so it shows up in gallery apps.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f2 = new File(fileName);
		Uri uri = Uri.fromFile(f2);
		intent.setData(uri);
		mContext.sendBroadcast(intent);
		
	}
	
	/**
	 * For SELECT_DEVICE, the CHECKED extra is an index into the device list, 0 when missing. Only
	 * peephole and the three bell types open DeviceActivity on fragment 4 with that device; other
	 * types are ignored, as is a null result.
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		
		switch(requestCode){
			case SELECT_DEVICE:
				if(data == null){
					break;
				}
				int checked = data.getIntExtra("CHECKED", 0); 
				Deviceinfo device = mDeviceListManager.getDeviceList().get(checked);
				if(device.getDeviceTypeValue() == EnumDeviceType.PEEP_HOLE.getValue()
						|| device.getDeviceTypeValue() == EnumDeviceType.DOOR_BELL.getValue()
						|| device.getDeviceTypeValue() == EnumDeviceType.CRYSTAL_BELL.getValue() 
						|| device.getDeviceTypeValue() == EnumDeviceType.CHARM_BELL.getValue()){
					Intent intent= new Intent(getActivity(),DeviceActivity.class);
					intent.putExtra("device_fragment", 4);
					intent.putExtra("device_fragment_device", device);
					startActivity(intent);//启动
				
				}
				
				
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each return to this screen drops any selection and restores the browsing menu. The menu
	 * fields and the action bar are null-checked because the menu may not have been created yet.
	 * The empty-list note is shown only when the manager holds no messages.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		isOnSaveInstanceState = false;
		
		if(null != wait4aWhileFragment){
			wait4aWhileFragment.dismiss();
		}
		
		cloudMessageManager.setAllMessageUnselected();
		cloudMessageManager.updateDataSet(messageAdapter);
		
		initState = true;
		if(null != menuRefresh){
			menuRefresh.setVisible(true);
		}
		if(null != menuCheckall){
			menuCheckall.setVisible(false);
		}
		if(null != menuDelete){
			menuDelete.setVisible(false);
		}
		if(null != menuDownload){
			menuDownload.setVisible(false);
		}
		if(null != actionBar){
			actionBar.setSubtitle(null);
		}
		
		if(cloudMessageManager.getMessageCount() > 0){
			ll_no_cloud_message_note.setVisibility(View.GONE);
		}else{
			ll_no_cloud_message_note.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Records that state has been saved, so refreshData will not show its dialog until one of the
	 * other lifecycle methods clears the flag.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		isOnSaveInstanceState = true;
	}
	
	
	/**
	 * Becoming visible starts initOOS again, so a token request is made each time. Becoming hidden
	 * leaves selection mode if it is active and then empties the lists.
	 */
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
                
        if (isVisibleToUser) {
        	
        	initOOS(mContext);
        	     	
        } else {
        	
        	if(!initState){
        		//set no message selected
        		cloudMessageManager.setAllMessageUnselected();
        		setStateInit();        		
        		cloudMessageManager.updateDataSet(messageAdapter);
        	}        
        	
        	if(null != cloudMessageManager){
        		cloudMessageManager.clearListsAndUpdate(messageAdapter);
        	}
        	
        }
    }	
		
	/**
	 * While browsing, a tap opens the player with the cached paths and starts the recording
	 * download without waiting for it. videoPath is null when there is no recording, and seconds
	 * are turned into milliseconds. In selection mode a tap toggles that row, and clearing the
	 * last selection returns to browsing.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		
		CloudMessageListManager.CloudMessage selectedItem = cloudMessageManager.getMessage(pos);
		if(initState){
			
			String deviceId = selectedItem.getDeviceId();
			String subPath = getCloudMessageDir(deviceId);
			if(subPath == null){
				return;
			}
			saveObjectFile(mContext, deviceId, selectedItem.getFileName());
			
			String videoPath = "".equals(selectedItem.getFileName()) ? null : subPath + selectedItem.getFileName().replace("/", "_");
			String picturePath = subPath + selectedItem.getThumbnail().replace("/", "_");
			
			Bundle bundle = new Bundle();
			bundle.putString("key_video_path", videoPath);
			bundle.putString("key_picture_path", picturePath);
			bundle.putLong("key_video_start_time", selectedItem.getTimeStamp()*1000);
			bundle.putString("key_device_id", deviceId);
			boolean isVideoMsg = selectedItem.getMsgType().equals("视频消息");
			bundle.putBoolean("key_video_msg_flag", isVideoMsg);
			Intent intent = new Intent(mContext , DoorViewVideoPlayActivity.class);
			intent.putExtra("bundle_key", bundle);
			startActivity(intent);
			
		}else{
			
			RelativeLayout background = (RelativeLayout) view.findViewById(R.id.hmbackground);			
			boolean selected = !cloudMessageManager.isMessageSelected(selectedItem);
			
			if(selected){
				cloudMessageManager.setMessageSelectedState(selectedItem, true);
			}else{
				cloudMessageManager.setMessageSelectedState(selectedItem, false);
			}						
			
			uptateSubtitleBar();
			
			background.setBackgroundResource(selected ? R.drawable.card_selected_background_message : R.drawable.card_unpressed_background_message);
						
			//if there are no message selected, then back to unselected state
			if(cloudMessageManager.isNoMessageSelected()){
				setStateInit();
			}
		}			
	}

	/**
	 * Always selects the row and never unselects it, and enters selection mode only from browsing.
	 * Returning true consumes the long press, so onItemClick is not called for the same touch.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int pos, long id) {
		
		cloudMessageManager.setMessageSelectedState(pos, true);
		
		RelativeLayout background = (RelativeLayout) view.findViewById(R.id.hmbackground);
		background.setBackgroundResource(R.drawable.card_selected_background_message);
		
		if(initState){
			setStateSelected();
		}
		
		return true;
	}
	
	/**
	 * Keeps no data of its own: the count, the items and the selection state are all read live
	 * from cloudMessageManager, and the item id is simply the position.
	 */
	public class CloudMessageAdapter extends BaseAdapter{

		public Context context;
		
		public CloudMessageAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return cloudMessageManager.getMessageCount();
		}

		@Override
		public Object getItem(int pos) {
			return cloudMessageManager.getMessage(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Recycled rows reuse their ViewHolder, and each sub-view is looked up only once, while it
		 * is still null. Every call also updates the fragment's empty-list note. The thumbnail may
		 * be null on the first bind while it downloads.
		 */
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
						
			View retView;
			ViewHolder holder;
			
			if (convertView == null) {
				retView = LayoutInflater.from(context).inflate(R.layout.hmessage_list_view, parent,false);
				holder = new ViewHolder(retView);
				retView.setTag(holder);
			} else {
				retView = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(holder.background == null)
				holder.background = (RelativeLayout) holder.rootView.findViewById(R.id.hmbackground);
			holder.icon = (null == holder.icon) ? (ImageView) holder.rootView.findViewById(R.id.hm_icon) : holder.icon;
			holder.device = (null == holder.device) ? (TextView) holder.rootView.findViewById(R.id.hm_device) : holder.device;
			holder.message = (null == holder.message) ? (TextView) holder.rootView.findViewById(R.id.hm_message) : holder.message;
			holder.time = (null == holder.time) ? (TextView) holder.rootView.findViewById(R.id.hm_time) : holder.time;
			holder.photo = (null == holder.photo) ? (MessageItemImageView) holder.rootView.findViewById(R.id.hm_photo) : holder.photo;
			holder.video = (null == holder.video) ? (ImageView) holder.rootView.findViewById(R.id.message_vidoe_play) : holder.video;
						
			if(cloudMessageManager.getMessageCount() > 0){
				ll_no_cloud_message_note.setVisibility(View.GONE);
			}else{
				ll_no_cloud_message_note.setVisibility(View.VISIBLE);
			}
						
			CloudMessage item = cloudMessageManager.getMessage(pos);
			
			if(cloudMessageManager.isMessageSelected(item)){
				holder.background.setBackgroundResource(R.drawable.card_selected_background_message);
			}else{
				holder.background.setBackgroundResource(R.drawable.card_unpressed_background_message);		
			}
									
			// The icon depends on the first character of the device id; any other character sets
			// no icon, so a recycled row keeps the icon it had before.
			String subStr = item.getDeviceId().substring(0, 1);
			
			switch(subStr){
				case "M":
					holder.icon.setImageResource(R.drawable.peephole);
					break;
				case "H":
					holder.icon.setImageResource(R.drawable.crystalbell);
					break;
				case "B":
					holder.icon.setImageResource(R.drawable.doorbell);
					break;
				case "J":
					holder.icon.setImageResource(R.drawable.crystalbell);
					break;
					
			}
			
			holder.message.setText(item.getAlarmType());
			holder.photo.setImageBitmap(getThumbnail(context, item.getDeviceId(), item.getThumbnail()));
			
			// Timestamps are in epoch seconds and are multiplied by 1000 for the formatter, which
			// takes milliseconds.
			String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(item.getTimeStamp() * 1000);
		    holder.time.setText(dateTime);
		    holder.device.setText(item.getDeviceId());
		    
		    if(item.getMsgType().equals("视频消息")){
				holder.video.setVisibility(View.VISIBLE);			
			}else{
				holder.video.setVisibility(View.INVISIBLE);			
			}
		    holder.message.setTextColor(Color.BLACK);
			holder.time.setTextColor(Color.WHITE);
						
			return retView;
		}	
		
		/**
		 * Holds the row's root view; getView fills the other fields on the row's first bind.
		 */
		class ViewHolder {
			
			public View rootView;
			public RelativeLayout background;
			public TextView device;
			public ImageView icon;
			public TextView message;
			public MessageItemImageView photo;
			public TextView time;
			public ImageView video;

			public ViewHolder(View rootView) {
				this.rootView = rootView;
			}
		}
	}

}
