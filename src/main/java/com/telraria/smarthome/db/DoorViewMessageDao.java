/*
 * Wraps the ORMLite DAO for door view messages, taken from the shared DatabaseHelper. Its methods
 * print SQLException and return 0, null or nothing instead of throwing. Paging first reads ids
 * with raw SQL and then loads each message by id, and setRead marks a message as read and writes
 * it back.
 */
package com.telraria.smarthome.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.telraria.smarthome.db.bean.DoorViewMessage;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DoorViewMessageDao
{
	public DatabaseHelper helper;
	public Dao<DoorViewMessage, Integer> DoorViewMessageDaoOpe;
	public Context context;

	public DoorViewMessageDao(Context context)
	{
		this.context = context;

		try
		{
			helper = DatabaseHelper.getHelper(context);
			DoorViewMessageDaoOpe = (Dao<DoorViewMessage, Integer>) helper
					.getDao(DoorViewMessage.class);
			// With the object cache on, loads by id, as in get and getDoorViewMessages, may return
			// instances the DAO already holds.
			DoorViewMessageDaoOpe.setObjectCache(true);
		} catch (SQLException e)
		{
			e.printStackTrace();
			// The error is rethrown so that no instance exists without a DAO.
			throw new IllegalStateException("constructor init failed: " + DoorViewMessage.class.getName(), e);
		}
	}

	private void update(DoorViewMessage message)
	{
		try
		{
			DoorViewMessageDaoOpe.update(message);
		} catch (SQLException e)
		{
			e.printStackTrace();
			return;
		}
	}

	public void addDoorViewMessage(DoorViewMessage o)
	{
		try
		{
			DoorViewMessageDaoOpe.create(o);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void clearHMessages()
	{
		helper.ClearTable(DoorViewMessage.class);
	}

	public int delete(DoorViewMessage message)
	{
		int count = 0;
		try
		{
			count = DoorViewMessageDaoOpe.delete(message);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return count;
	}

	public DoorViewMessage get(int id)
	{
		DoorViewMessage data = null;
		try
		{
			data = DoorViewMessageDaoOpe.queryForId(id);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return data;
	}

	public List<DoorViewMessage> getAllDoorViewMessages()
	{
		List<DoorViewMessage> list = null;
		try
		{
			list = DoorViewMessageDaoOpe.queryBuilder().query();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return list;
	}

	public long getDoorViewMessageCount()
	{

		long count = 0;
		try
		{
			count = DoorViewMessageDaoOpe
					.queryRawValue("select count(*) from tb_doorViewMessage");
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return count;
	}

	public List<DoorViewMessage> getDoorViewMessages(long from, long count)
	{
		List<DoorViewMessage> list = new ArrayList<DoorViewMessage>();

		// from and count go straight into the SQL. For example, from 20 and count 10 give limit 10
		// offset 20: at most 10 ids, after skipping 20 rows.
		String sql = "select id from tb_doorViewMessage " + "limit " + count + " offset " + from;

		GenericRawResults<Object[]> result = null;
		try
		{
			result = DoorViewMessageDaoOpe.queryRaw(sql, new DataType[] { DataType.INTEGER });
		} catch (SQLException e1)
		{
			e1.printStackTrace();
		}

		// A null result means the id query failed, while an empty list means no rows were in
		// range.
		if (result != null)
		{
			for (Object[] columns : result)
			{
				Integer id = (Integer) columns[0];

				// Each id costs one more query. A row deleted in between adds null to the list.
				list.add(get(id.intValue()));
			}

			try
			{
				result.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			return list;
		} else
		{
			return null;
		}
	}

	public int getUnreadMessagesCount()
	{
		// Unread rows are those whose read column is 0.
		String sql = "select count(*) from tb_doorViewMessage where read = 0";
		int unreadCount = 0;
		try
		{

			unreadCount = (int) DoorViewMessageDaoOpe.queryRawValue(sql);

		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return unreadCount;
	}
	
	public boolean haveUnReadMessage(){
		return getUnreadMessagesCount() > 0;
	}

	/**
	 * The flag is set on the passed object first, so it stays true in memory even if the update
	 * fails.
	 */
	public void setRead(DoorViewMessage r)
	{
		r.setRead(true);
		update(r);
	}


}
