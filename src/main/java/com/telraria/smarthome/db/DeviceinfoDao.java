/*
 * Gives callers device-record operations that do not throw SQLException. Each method wraps a
 * BaseDao or ORMLite DAO call and prints the exception instead, returning false, null or an empty
 * list.
 */
package com.telraria.smarthome.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.telraria.smarthome.db.bean.Deviceinfo;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class DeviceinfoDao extends BaseDao<Deviceinfo>{
	public DeviceinfoDao(Context context) {
		super(context, Deviceinfo.class);
	}
	
	/**
	 * Returns true only when a new row was created; both an update and a failure give false.
	 */
	public boolean addOrUpdateDevice(Deviceinfo device){
		try {
			Dao.CreateOrUpdateStatus result = dao.createOrUpdate(device);
			return result.isCreated();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void deleteDevice(Deviceinfo d){
		try {
			dao.delete(d);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public Deviceinfo getDeviceBySn(String sn){
		try {
			// Matches on the column feed and returns the first row, or null when nothing matches
			// or the query fails.
			List<Deviceinfo> results = get("feed", sn);
			if (results.size() != 0){
				return results.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<Deviceinfo> getDevicesWithWorkServer(String workServer){
		List<Deviceinfo> devices = null;
		try {
			devices = this.get("workServer", workServer);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return devices;
	}
	
	
	/**
	 * On failure this returns the empty list set first, unlike getDevicesWithWorkServer, which
	 * returns null.
	 */
	public List<Deviceinfo> queryForAll(){
		List<Deviceinfo> infos = new LinkedList<Deviceinfo>();
		try {
			infos = getAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return infos;
	}

	public void updateDevice(Deviceinfo d){ 
		try {
			dao.update(d);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
