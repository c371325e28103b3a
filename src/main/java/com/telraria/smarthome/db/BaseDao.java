package com.telraria.smarthome.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.telraria.smarthome.common.Log;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base for the typed DAOs. Every query goes through the ORMLite Dao for T with an Integer id,
 * taken from the shared DatabaseHelper singleton.
 */
public abstract class BaseDao<T> {
	public static final String TAG = "BaseDao";
	public Dao<T, Integer> dao = null;
	public DatabaseHelper helper = null;
	
	/**
	 * constructor
	 * @param c	the class of the T
	 * @param context	the context used to get the database helper
	 */
	public BaseDao(Context context, Class<T> c) {
		super();
		// Checked before getHelper, which calls getApplicationContext on the context.
		if(context == null){
			throw new IllegalArgumentException("Context cannot be null");
		}
		helper = DatabaseHelper.getHelper(context);
		// If getDao fails, the error is logged and rethrown with its cause, so no object is built
		// with a null dao.
		try {
			dao = helper.getDao(c);
		} catch (SQLException e) {
			Log.e(TAG, "constructor init failed: " + c.getName());
			e.printStackTrace();
			throw new IllegalStateException("constructor init failed: " + c.getName(), e);
		}
	}
	
	/**
	 * add an object to the table
	 * @return the number of rows added
	 */
	public final int add(T t) throws SQLException {
		return dao.create(t);
	}
	
	/**
	 * @return true when a new row was created, false when an existing row was updated
	 */
	public final boolean addOrUpdate(T t) throws SQLException {
		Dao.CreateOrUpdateStatus result = dao.createOrUpdate(t);
		return result.isCreated();
	}
	/**
	 * @return the number of rows in the table
	 */
	public final long count() throws SQLException {
		return dao.countOf();
	}
	
	public final long count(String columnName, Object object) throws SQLException {
		return dao.queryBuilder().where().eq(columnName, object).countOf();
	}

	/**
	 * 获取Map中满足键值与Map中一直的记录数量
	 * @param conditions：比较的键，值
	 * @return：数据库中满足要求的记录数
	 * @throws SQLException
	 */
	public final long count(Map<String, Object> conditions) throws SQLException {
		// argument check
		if(conditions == null){
			throw new IllegalArgumentException("map is null");
		}
		// An empty map is rejected because there would be no condition to put after where().
		if(conditions.size() == 0){
			throw new IllegalArgumentException("map size is 0");
		}
		// input to query
		QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
		Where<T, Integer> where = queryBuilder.where();
		Iterator<Map.Entry<String,Object>> iter = conditions.entrySet().iterator();
		Map.Entry<String,Object> entry;
		// 这个循环完全可以改为while(iter.hasNext())
		for(int i = 0; i < conditions.size(); i++){
			entry = iter.next();
			if(i == 0){
				where.eq(entry.getKey(), entry.getValue());
			}
			else{
				where.and().eq(entry.getKey(), entry.getValue());
			}
		}
		// setCountOf(true) turns the prepared statement into a COUNT query, which
		// countOf(PreparedQuery) needs.
		PreparedQuery<T> preparedQuery = queryBuilder.setCountOf(true).prepare();
		return dao.countOf(preparedQuery);
	}
	
	/**
	 * delete the row of the given object
	 * @param data	the object to delete
	 * @return 	number of delete
	 * @throws SQLException
	 */
	public final int delete(T data) throws SQLException {
		return dao.delete(data);
	}
	
	/**
	 * delete all objects
	 * @return number of delete
	 * @throws SQLException
	 */
	public final int deleteAll() throws SQLException {
		// A delete builder with no where clause removes every row.
		return dao.deleteBuilder().delete();
	}
	
	/**
	 * 获取数据库中指定数目项
	 * @param orderedColumn：表示排序原则列名 
	 * @param isAsc：表示是否按升序排列
	 * @param number：获取项数的个数
	 * @return：根据排序原则，获取的指定个数的数据集合
	 * @throws SQLException
	 */
	public final List<T> get(String orderedColumn, boolean isAsc, long number) throws SQLException {
		// An offset of 0 starts at the first row in the chosen order.
		return get(orderedColumn, isAsc, 0, number);
	}

	/**
	 * offset is the number of rows skipped after ordering. With offset 20 and number 10, rows 21
	 * to 30 are returned.
	 */
	public final List<T> get(String orderedColumn, boolean isAsc, long offset, long number) throws SQLException {
		return dao.queryBuilder()
				.orderBy(orderedColumn, isAsc)
				.offset(offset)
				.limit(number)
				.query();
	}
	
	/**
	 * 获取数据库中对应参考列值的指定数目项
	 * @param orderedColumn：表示排序原则列名
	 * @param isAsc：表示是否是升序排列
	 * @param selectedColumn：参考列名
	 * @param selectValue：参考列值
	 * @param number：获取项目的数目
	 * @return：根据排序原则和数目要求，返回列名值为指定值的记录
	 * @throws SQLException
	 */
	public final List<T> get(String orderedColumn, boolean isAsc, String selectedColumn, Object selectValue, long number) throws SQLException {
		return get(orderedColumn, isAsc, selectedColumn, selectValue, 0, number);
	}

	/**
	 * SQL applies the where filter before ORDER BY, OFFSET and LIMIT, whatever order the builder
	 * calls are made in.
	 */
	public final List<T> get(String orderedColumn, boolean isAsc, String selectedColumn, Object selectValue, long offset, long number) throws SQLException {
		return dao.queryBuilder()
				.orderBy(orderedColumn, isAsc)
				.offset(offset)
				.limit(number)
				.where().eq(selectedColumn, selectValue)
				.query();
	}

	public final List<T> get(String column, Object object) throws SQLException {
		return dao.queryBuilder().where().eq(column, object).query();
	}

	/**
	 * 查询Map中满足键值的数据集合
	 * @param conditions：比较的键值
	 * @return：满足要求的数据
	 * @throws SQLException
	 */
	public final List<T> get(Map<String, Object> conditions) throws SQLException {
		// argument check
		if(conditions == null){
			throw new IllegalArgumentException("map is null");
		}
		if(conditions.size() == 0){
			throw new IllegalArgumentException("map size is 0");
		}
		// input to query
		QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
		Where<T, Integer> where = queryBuilder.where();
		Iterator<Map.Entry<String,Object>> iter = conditions.entrySet().iterator();
		Map.Entry<String,Object> entry;
		// this loop can be modified to while (iter.hasNext())
		for(int i = 0; i < conditions.size(); i++){
			entry = iter.next();
			if(i == 0){
				where.eq(entry.getKey(), entry.getValue());
			}
			else{
				where.and().eq(entry.getKey(), entry.getValue());
			}
		}
		PreparedQuery<T> preparedQuery = queryBuilder.prepare();
		return dao.query(preparedQuery);
	}

	/**
	 * get all object from table
	 * @return list of all data
	 * @throws SQLException
	 */
	public final List<T> getAll() throws SQLException {
		return dao.queryForAll();
	}

	/**
	 * With no where clause, this writes columnValue into that column on every row.
	 */
	public void set(String columnName, Object columnValue) throws SQLException {
		UpdateBuilder<T, Integer> statementBuilder = dao.updateBuilder();
		statementBuilder.updateColumnValue(columnName, columnValue);
		// The update is prepared with its arguments bound and then run.
		dao.update(statementBuilder.prepare());
	}
	
	/**
	 * columnNameToSet is the filter column, not the one written. This runs columnName =
	 * columnValue WHERE columnNameToSet = value.
	 */
	public void set(String columnName, Object columnValue, String columnNameToSet, Object value) throws SQLException {
		UpdateBuilder<T, Integer> statementBuilder = dao.updateBuilder();
		statementBuilder.updateColumnValue(columnName, columnValue);
		statementBuilder.where().eq(columnNameToSet, value);
		dao.update(statementBuilder.prepare());
	}

	/**
	 * Updates the passed in object in the database.
	 *
	 * @param data: object to be updated
	 * @return the number of rows affected
	 * @throws SQLException
	 */
	public final int update(T data) throws SQLException {
		return dao.update(data);
	}

	/**
	 * Deletes every row whose column equals value and returns how many were removed.
	 */
	public final int delete(String column, Object value) throws SQLException {
		DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
		deleteBuilder.where().eq(column, value);

		return dao.delete(deleteBuilder.prepare());
	}
	
	public final int delete(Collection<T> datas) throws SQLException {
		return dao.delete(datas);
	}
}
