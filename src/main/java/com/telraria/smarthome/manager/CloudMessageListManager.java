/*
 * Singleton that keeps cloud alarm messages for a list UI. New messages are pushed onto a pending
 * list, msgList is what positions and bulk selection read from, and a set of message ids records
 * which messages the user has selected. Deletion works from those ids and can also remove each
 * message's image and thumbnail under a per-device folder. updateDataSet posts a
 * MessageListRefresher to MainHandler. Every method that changes the lists or the selection is
 * synchronized, but the counting and lookup getters are not.
 */
package com.telraria.smarthome.manager;

import android.widget.BaseAdapter;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.MainHandler;
import com.telraria.smarthome.common.FileUtils;
import com.telraria.smarthome.common.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.MessageListRefresher;
import unnamed.StringHelper;

public class CloudMessageListManager
{
	public static final String TAG = "CloudMessageListManager";

	/**
	 * Data holder for one message. id is the key used for selection, and deviceId, fileName and
	 * thumbnail together locate its files on disk.
	 */
	public static class CloudMessage
	{
		public String getAlarmType()
		{
			return alarmType;
		}

		public String getDeviceId()
		{
			return deviceId;
		}

		public String getFileName()
		{
			return fileName;
		}

		public int getId()
		{
			return id;
		}

		public String getMsgType()
		{
			return msgType;
		}

		public String getThumbnail()
		{
			return thumbnail;
		}

		public long getTimeStamp()
		{
			return timeStamp;
		}

		public int id;

		public String deviceId;

		public String thumbnail;

		public String fileName;

		public String alarmType;

		public String msgType;

		public long timeStamp;

		public CloudMessage(int id, String deviceId, String thumbnail, String fileName, String alarmType,
				String msgType, long timeStamp)
		{
			super();
			this.id = id;
			this.deviceId = deviceId;
			this.thumbnail = thumbnail;
			this.fileName = fileName;
			this.alarmType = alarmType;
			this.msgType = msgType;
			this.timeStamp = timeStamp;
		}

	}

	/**
	 * No method of this class adds to msgList; it is only read here, and getMsgList and the
	 * refresher receive the live list itself.
	 */
	public List<CloudMessage> msgList = new LinkedList<CloudMessage>();

	/**
	 * Pending list written by add, clear and delete. New entries go to index 0, so the newest
	 * message comes first.
	 */
	public List<CloudMessage> msgListInAdvance = new LinkedList<CloudMessage>();

	/**
	 * Selected message ids. Being a set, adding an id twice keeps one copy, and iteration order is
	 * unspecified.
	 */
	public HashSet<Integer> selectedMsgIdSet = new HashSet<Integer>();

	public synchronized void addMessageToHead(CloudMessage m)
	{
		// LinkedList.add at index 0 runs in constant time, so pushing each new message onto the
		// head stays cheap.
		msgListInAdvance.add(0, m);
	}
	
	public synchronized void clearListsAndUpdate(BaseAdapter adapter)
	{
		msgListInAdvance.clear();
		// Only the pending list is emptied here. msgList is left untouched, and the view update is
		// handed to updateDataSet.
		updateDataSet(adapter);
	}

	public synchronized void clearMessage()
	{
		msgListInAdvance.clear();
	}

	public synchronized void deleteAllSelectedMessages(boolean deleteFileFlag)
	{
		// The loop walks msgList but removes entries only from msgListInAdvance and the id set, so
		// the iterated list is never modified. Removal uses reference equality, because
		// CloudMessage does not override equals. A selected message that exists only in the
		// pending list is not visited.
		for (CloudMessage m : msgList)
		{
			if (selectedMsgIdSet.contains(m.getId()))
			{
				msgListInAdvance.remove(m);
				selectedMsgIdSet.remove(m.getId());
				if (deleteFileFlag)
				{
					// The path is the base constant joined directly to the device id, for example
					// base + "cam1" + separator + "a.jpg". Any separator between the base and the
					// device id must therefore come from the constant itself.
					String jpgFileFullPath = AppConfig.DEFAULT_APP_CLOUD_MESAGE_PATH + m.getDeviceId()
							+ File.separator + m.getFileName();
					FileUtils.deleteFile(jpgFileFullPath);
					
					String jpgThumbnailFullPath = AppConfig.DEFAULT_APP_CLOUD_MESAGE_PATH + m.getDeviceId()
							+ File.separator + m.getThumbnail();
					FileUtils.deleteFile(jpgThumbnailFullPath);
				}
			}
		}
	}

	/**
	 * Counts the pending list, which can differ from getMessageCount until a refresh copies it
	 * over.
	 */
	public int getAdvanceMessageCount()
	{
		return msgListInAdvance.size();
	}

	public CloudMessage getMessage(int position)
	{
		// position indexes msgList. LinkedList.get walks the list, and an out-of-range position
		// throws IndexOutOfBoundsException.
		return msgList.get(position);
	}

	public int getMessageCount()
	{
		return msgList.size();
	}

	public List<CloudMessage> getMsgList()
	{
		return msgList;
	}

	public int getSelectedMessageCount()
	{
		return selectedMsgIdSet.size();
	}

	public synchronized String getSelectedMessageIds()
	{
		Iterator<Integer> it = selectedMsgIdSet.iterator();
		
		StringBuilder sb = StringHelper.create("[");
		// With ids 3 and 7 the builder grows to "[3,7,", and the final character is then replaced
		// to give "[3,7]", in HashSet order. The length check assumes the builder starts as the
		// single character "[".
		while (it.hasNext())
		{
			sb.append(it.next() + ",");
		}
		// replace the trailing comma; with no ids just close the bracket
		if (sb.length() > 1)
		{
			sb.replace(sb.length() - 1, sb.length(), "]");
		}
		else
		{
			sb.append("]");
		}
		return sb.toString();
	}

	public HashSet<Integer> getSelectedMsgIdSet()
	{
		return this.selectedMsgIdSet;
	}

	public boolean isAllMessageSelected()
	{
		// Compares sizes only. It is true when both are empty, and also when stale ids that are
		// not in msgList make up the count.
		return selectedMsgIdSet.size() == msgList.size();
	}

	public boolean isMessageSelected(CloudMessage m)
	{
		return selectedMsgIdSet.contains(m.getId());
	}

	public boolean isNoMessageSelected()
	{
		return selectedMsgIdSet.size() == 0;
	}
	
	public synchronized void setAllMessageSelected()
	{
		// Adds the id of each message in msgList; ids that are already selected stay once.
		for (CloudMessage m : msgList)
		{
			selectedMsgIdSet.add(m.getId());
		}
	}

	public synchronized void setAllMessageUnselected()
	{
		selectedMsgIdSet.clear();
	}

	public synchronized void setMessageSelectedState(CloudMessage m, boolean isSelected)
	{
		if (isSelected)
		{
			selectedMsgIdSet.add(m.getId());
		}
		else
		{
			selectedMsgIdSet.remove(m.getId());
		}
	}
	
	public synchronized void setMessageSelectedState(int position, boolean isSelected)
	{
		if (isSelected)
		{
			// The id is looked up through getMessage, so an invalid position throws before the set
			// changes.
			selectedMsgIdSet.add(getMessage(position).getId());
		}
		else
		{
			selectedMsgIdSet.remove(getMessage(position).getId());
		}
	}
	
	public synchronized void updateDataSet(BaseAdapter adapter)
	{
		// With a null adapter nothing is posted, so the pending list changes but no refresh is
		// scheduled.
		if (adapter == null)
		{
			Log.d(TAG, "adapter is null, do not update UI");
			return;
		}
		// Posting defers the refresh until the handler processes the runnable, instead of running
		// it inside this synchronized call.
		MainHandler.getInstance().post(new MessageListRefresher(CloudMessageListManager.this, adapter));
	}

	/**
	 * Holder idiom: the instance is created when InstanceHolder is first initialised, on the first
	 * getInstance call, and JVM class initialisation guarantees one instance even with concurrent
	 * first calls.
	 */
	private static final class InstanceHolder
	{
		public static final CloudMessageListManager instance = new CloudMessageListManager();
	}

	public static CloudMessageListManager getInstance()
	{
		return InstanceHolder.instance;
	}

}
