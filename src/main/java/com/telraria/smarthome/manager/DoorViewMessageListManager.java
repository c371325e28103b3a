/*
 * Pages door-view messages from DoorViewMessageDao into a display list and tracks which message
 * ids are selected. The single shared instance is made lazily with double-checked locking on a
 * volatile field. Each queryMessage moves mCurrentRow down from the stored total and reloads the
 * list as everything from that row onward, so the shown window grows with each call. Selected ids
 * drive deletion from both the list and the database.
 */
package com.telraria.smarthome.manager;

import android.content.Context;

import com.telraria.smarthome.db.DoorViewMessageDao;
import com.telraria.smarthome.db.bean.DoorViewMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DoorViewMessageListManager {

	public static volatile DoorViewMessageListManager __instance;
	public DoorViewMessageDao mDoorViewMessageDao;
	public List<DoorViewMessage> mDoorViewMessageList;
	public HashSet<Integer> mSelectedHMessage = new HashSet<Integer>();
	/**
	 * Start row of the shown window. A value of 0 means no earlier rows remain to load.
	 */
	public long mCurrentRow = 0;

	public static DoorViewMessageListManager getInstance(Context context) {
		if (__instance == null) {
			synchronized (DoorViewMessageListManager.class) {
				if (__instance == null) {
					__instance = new DoorViewMessageListManager(context);
				}
			}
		}
		return __instance;
	}

	public DoorViewMessageListManager(Context context) {
		this.mDoorViewMessageDao = new DoorViewMessageDao(context);
		this.mDoorViewMessageList = new ArrayList<DoorViewMessage>();
		mCurrentRow = getTotalMessageCount();
	}

	/**
	 * 添加/显示新的闪电侠消息
	 */
	public void addMessage(DoorViewMessage dvm) {
		mDoorViewMessageDao.addDoorViewMessage(dvm);
		// mCurrentRow is left unchanged, but queryMessage re-reads the total, so the new row falls
		// inside the next loaded window.
		mDoorViewMessageList.add(dvm);
	}

	/**
	 * 清除管理类
	 */
	public void clear() {

		this.mDoorViewMessageList.clear();
		this.mSelectedHMessage.clear();
		mCurrentRow = this.getTotalMessageCount();
	}

	/**
	 * 所有消息对应的选择标志重置
	 */
	public void clearAllMessageSelectedState() {

		mSelectedHMessage.clear();
	}

	/**
	 * 删除所有选中的消息
	 */
	public void deleteSelectedMessage() {

		// Iterating over a copy lets items be removed from the live list without a
		// ConcurrentModificationException. The deleted ids remain in the selection set afterwards.
		ArrayList<DoorViewMessage> list = new ArrayList<DoorViewMessage>(
				mDoorViewMessageList);
		for (DoorViewMessage item : list) {
			if (mSelectedHMessage.contains(item.getId())) {
				mDoorViewMessageList.remove(item);
				mDoorViewMessageDao.delete(item);
			}
		}
	}

	/**
	 * 获得消息列表
	 * 
	 * @return 当前消息列表
	 */
	public List<DoorViewMessage> getDoorViewMessage() {
		return mDoorViewMessageList;
	}

	/**
	 * 获得所有被选择的消息id
	 * 
	 * @return HashSet<Integer> 消息id的hashset
	 */
	public HashSet<Integer> getSelectedMessageId() {

		// The live set is returned, so changes made by the caller alter the selection.
		return mSelectedHMessage;
	}

	/**
	 * 获得闪电侠消息总数
	 * 
	 * @return 消息总数
	 */
	public long getTotalMessageCount() {
		return mDoorViewMessageDao.getDoorViewMessageCount();
	}

	/**
	 * 获得被选中的闪电侠消息总数
	 */
	public int getTotalSelectedMessageCount() {
		return mSelectedHMessage.size();
	}

	/**
	 * 获得当前显示的闪电侠消息总数
	 */
	public int getTotalShowingMessageCount() {

		return mDoorViewMessageList.size();
	}

	public boolean isHasMoreMessage() {

		return mCurrentRow > 0;
	}

	/**
	 * 从数据库再多读取count条消息
	 * 
	 * @param count
	 *            本次要多读取的消息数量
	 */
	public void queryMessage(int count) {
		if (mCurrentRow > 0) {
			// Example with a total of 25 and a count of 10: the row goes from 25 to 15 and 15 rows
			// are asked for, then 5 and 20, then -5 clamped to 0 and 25. After that, further calls
			// do nothing.
			mCurrentRow -= count;
			mCurrentRow = mCurrentRow < 0 ? 0 : mCurrentRow;
			mDoorViewMessageList = mDoorViewMessageDao.getDoorViewMessages(
					mCurrentRow, getTotalMessageCount() - mCurrentRow);
		}
	}

	/**
	 * 将当前显示的所有闪电侠消息都置为已选择状态
	 */
	public void setAllMessageSelected() {

		for (DoorViewMessage item : mDoorViewMessageList) {
			mSelectedHMessage.add(item.getId());
		}
	}

	/**
	 * 设置此消息为已读
	 */
	public void setMessageRead(DoorViewMessage item) {
		mDoorViewMessageDao.setRead(item);
	}

	/**
	 * 设置某条消息的选中状态
	 */
	public void setMessageSelected(int id, boolean selected) {

		if (selected) {
			mSelectedHMessage.add(id);
		} else {
			mSelectedHMessage.remove(id);
		}
	}

}
