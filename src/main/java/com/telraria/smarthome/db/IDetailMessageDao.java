package com.telraria.smarthome.db;

import com.telraria.smarthome.db.bean.IDetailMessage;

import java.sql.SQLException;
import java.util.Collection;

/**
 * Contract for detail-message storage. Methods throw SQLException instead of catching it, and the
 * returned row counts let callers check whether anything was written.
 */
public interface IDetailMessageDao {
	/**
	 * Inserts the passed in message to the database.
	 *
	 * @param msg: Message to be inserted
	 * @return the number of rows added, can be verified it is successful
	 * @throws SQLException
	 */
	public int addMessage(IDetailMessage msg) throws SQLException;
	
	/**
	 * Deletes the passed in message from the database.
	 *
	 * @param msg: Message to be deleted
	 * @return the number of rows affected
	 * @throws SQLException
	 */
	public int deleteMessage(IDetailMessage msg) throws SQLException;
	
	/**
	 * Deletes the passed in message set from the database.
	 *
	 * @param msgs: Message set to be deleted
	 * @return the number of rows affected
	 * @throws SQLException
	 */
	public int deleteMessages(Collection<? extends IDetailMessage> msgs) throws SQLException;
	
	/**
	 * Deletes all the messages from the database. 
	 *
	 * @return the number of rows affected. 
	 * @throws SQLException
	 */
    public int deleteAllMessage() throws SQLException;
	
    /**
	 * Updates the passed in message in the database.
	 *
	 * @param msg: Message to be updated
	 * @return the number of rows affected
	 * @throws SQLException
	 */
	public int updateMessage(IDetailMessage msg) throws SQLException;
}
