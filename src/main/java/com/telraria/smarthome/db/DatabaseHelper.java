/*
 * Manages the app's single SQLite database through ORMLite. getHelper hands out one shared
 * instance, getDao caches one DAO per entity class, and the DAO classes in this package build on
 * both. A new database gets its tables from onCreate, while an older one is moved forward one
 * schema version at a time by onUpgrade. Some upgrade steps go beyond the tables: they move
 * per-device cfg files and a properties file into AppConfig and shared preferences, and delete the
 * cfg files once they are migrated.
 */
package com.telraria.smarthome.db;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.common.SharedPreferencesUtils;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.constant.SharedPreferencesKeyEnum;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.DoorViewMessage;
import com.telraria.smarthome.db.bean.HMessage;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.db.bean.MessagePeepHoleDoorBell;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import unnamed.JsonException;
import unnamed.JsonObject;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	/**
	 * Name of the database.
	 */
	public static final String TABLE_NAME = "sqlite-smarthome.db";
	public static String TAG = "DatabaseHelper";

	/**
	 * Assigned only in getHelper and reused after that; nothing in this class sets it back to
	 * null.
	 */
	public static DatabaseHelper instance = null;
	
	/**
	 * Map of database row components (tables and indices) to their respective
	 * DAO's.
	 */
	public Map<String, Dao> daos = new HashMap<String, Dao>();

	/**
	 * Singleton method used to ensure only one instance of the database exists.
	 * 
	 * @param context
	 *            : Application context, used to help create our database.
	 * @return Database instance.
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		// The application context is kept so that the shared helper does not hold on to a
		// short-lived context such as an activity.
		context = context.getApplicationContext();
		// Only the first call builds the helper; later calls get the same object, whatever context
		// they pass.
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null)
					instance = new DatabaseHelper(context);
			}
		}

		return instance;
	}

	/**
	 * Constructor used by the Singleton method.
	 * 
	 * @param context
	 *            : Context used to create and manage the database.
	 */
	public DatabaseHelper(Context context) {
		// 14 is the schema version. The open helper calls onCreate for a new database file and
		// onUpgrade when the stored version is lower.
		super(context, TABLE_NAME, null, 14);
	}
	
	/**
	 * Loads the key-value file named config from the app's private config directory. Returns null
	 * if the app context is not set yet or the file cannot be read. It is called only by upgrade
	 * step 11.
	 */
	private Properties getProperties() {
		Application application = AppContext.mAppContext;
		if(application == null)
			return null;
		
		Properties properties = new Properties();
		FileInputStream inputStream = null;
		try {
			File fileConfig = application.getDir("config", Context.MODE_PRIVATE);
			inputStream = new FileInputStream(fileConfig.getPath() + File.separator + "config");
			properties.load(inputStream);
		}
		catch (Exception e) {
			Log.d(TAG, "read property file failed");
			return null;
		}
		finally {
			try {
				inputStream.close();
			}
			catch (Exception e) {
				Log.d(TAG, "read property file but close failed");
			}
		}
		
		// The guide flags are taken out here so that step 11 does not copy them again as plain
		// strings.
		preHandleProperties(application, properties);
		
		return properties;
	}
	
	private void preHandleProperties(Context context, Properties properties) {
		if(properties == null){
			Log.d(TAG, "get properties is null");
			return;
		}
		// Each removed value is null when its key is absent.
		String showDeviceGuide = (String) properties.remove("showDeviceGuide");
		String showAddGuide = (String) properties.remove("showAddGuide");
		String showConfigGuide = (String) properties.remove("showConfigGuide");
		
		// A flag is stored as false only for the exact text false. A missing key, or any other
		// value such as FALSE or 0, gives true.
		SharedPreferencesUtils.putBoolean(context, 
				SharedPreferencesKeyEnum.SHOW_DEVICE_GUIDE.name(), 
				!"false".equals(showDeviceGuide));
		SharedPreferencesUtils.putBoolean(context,
				SharedPreferencesKeyEnum.SHOW_ADD_GUIDE.name(),
				!"false".equals(showAddGuide));
		SharedPreferencesUtils.putBoolean(context,
				SharedPreferencesKeyEnum.SHOW_CONFIG_GUIDE.name(),
				!"false".equals(showConfigGuide));
		
	}
	
	/**
	 * Called when the database is first created.
	 * 
	 * @param database
	 *            : Database to be created
	 * @param connectionSource
	 *            : Database Connection Class
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		// Runs only for a new database file, so it creates the current set of tables directly
		// instead of replaying the upgrade steps. A failure is printed and opening the database
		// goes on.
		try {
			TableUtils.createTable(connectionSource, Deviceinfo.class);
			TableUtils.createTable(connectionSource, DoorViewMessage.class);
			TableUtils.createTable(connectionSource, MessageAbstract.class);
			TableUtils.createTable(connectionSource, MessagePeepHoleDoorBell.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row of the table for the given class but keeps the table itself. Errors are
	 * printed, not thrown.
	 */
	public void ClearTable(Class cl) {
		try {
			TableUtils.clearTable(getConnectionSource(), cl);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * closes our database
	 */
	@Override
	public void close() {
		super.close();
		Iterator<String> keys = daos.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			Dao dao = daos.get(key);
		}
	}

	/**
	 * Queries our database in order to retrieve the DAO which corresponds to
	 * the passed in class. If no DAO is cached for it, DaoManager is used to
	 * create the DAO.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public synchronized Dao getDao(Class clazz) throws SQLException {
		// DAOs are keyed by simple class name, so a repeat call for a class returns the cached DAO
		// without asking DaoManager again.
		Dao dao = null;
		String className = clazz.getSimpleName();

		if (daos.containsKey(className))
			dao = daos.get(className);
		if (dao == null) {
			// If creating the DAO throws SQLException, the exception goes to the caller, as the
			// BaseDao constructor expects, and nothing is cached.
			dao = DaoManager.createDao(getConnectionSource(), clazz);
			daos.put(className, dao);
		}

		return dao;
	}

	/**
	 * Used when database modification occurs.
	 * 
	 * @param database
	 *            : Database to be modified.
	 * @param connectionSource
	 *            : Database connection to be modified.
	 * @param oldVer
	 *            : Previous version.
	 * @param newVer
	 *            : Version to modify database to.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVer, int newVer) {
		// Each pass applies the step from version i to i + 1. Going from 9 to 14 runs cases 9, 10,
		// 11, 12 and 13 in that order; versions with no case fall to default.
		for(int i = oldVer; i < newVer; i++){
			switch(i){
			case 6:
				try {
					// Step 6 only adds the DoorViewMessage table.
					TableUtils.createTable(connectionSource, DoorViewMessage.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			case 7:
			{
				// Both statements run in one transaction. If either throws, the error is logged,
				// setTransactionSuccessful is skipped and endTransaction rolls both back, and the
				// loop still moves on to the next version.
				database.beginTransaction();
				try{
					final int ffalseValue = 0;
					final int ffalseValueNew = 1;
					// Existing rows get alarmType 0; the next statement then sets it to 1 on rows
					// whose alarm_door_open is 1.
					database.execSQL("ALTER TABLE 'tb_message' ADD COLUMN alarmType INT NOT NULL DEFAULT " + ffalseValue);
					database.execSQL("UPDATE 'tb_message' SET alarmType = " + ffalseValueNew + " WHERE alarm_door_open = 1");
					database.setTransactionSuccessful();
				}
				catch(Exception ex){
					Log.e(TAG, "database modify failed");
				}
				finally{
					database.endTransaction();
				}
			}
			break;
			case 8:
			{
				// Adds the product name id column and fills it from the EnumDeviceType entries
				// matched on m_Type, also setting the icon for peep hole rows. Rows of other types
				// keep the default 0.
				database.beginTransaction();
				try{
					// add new column: m_pProductNameResId
					database.execSQL("ALTER TABLE 'tb_deviceinfo' ADD COLUMN m_pProductNameResId INT NOT NULL DEFAULT " + 0);
					// update peepHole's icon resource id and name resource id
					final int peepHoleType = EnumDeviceType.PEEP_HOLE.getValue();
					database.execSQL("UPDATE 'tb_deviceinfo' SET m_Icon = " + EnumDeviceType.PEEP_HOLE.getIconResId()
							+ ", m_pProductNameResId = " + EnumDeviceType.PEEP_HOLE.getNameResId()
							+ " WHERE m_Type = " + peepHoleType);
					// update doorBeel's name resource id
					final int doorBellType = EnumDeviceType.DOOR_BELL.getValue();
					database.execSQL("UPDATE 'tb_deviceinfo' SET m_pProductNameResId = " + EnumDeviceType.DOOR_BELL.getNameResId() 
							+ " WHERE m_Type = " + doorBellType);
					
					database.setTransactionSuccessful();
				}
				catch(Exception ex){
					Log.e(TAG, "database modify failed");
				}
				finally{
					database.endTransaction();
				}
				break;
			}
			// This step only writes a preference and leaves the tables unchanged.
			case 9:
				// set the flag of deleting all device to false
				SharedPreferencesUtils.putBoolean(AppContext.mAppContext, 
						SharedPreferencesKeyEnum.DELETE_ALL_DEVICE.name(), 
						false);
				break;
			case 10:
				// 操作cfg文件，通过AppConfig保存其内容
				// 并且删除cfg文件
				String strCfgRootPath = AppConfig.DEFAULT_APP_ROOT_PATH;
				File file = new File(strCfgRootPath);
				if(file.exists()){
					String[] strCfgNames = file.list();
					for(int k = 0; strCfgNames != null && k < strCfgNames.length; k++){
						// 选择相应的cfg文件
						if(strCfgNames[k].length() == 20 
								&& strCfgNames[k].substring(0, 4).equals("CFG_")){
							String strDeviceSn = strCfgNames[k].substring(4, 16);
							File fileCfg = new File(file, "CFG_" + strDeviceSn + ".cfg");
							StringBuffer stringBuffer = new StringBuffer();
							try {
								if(fileCfg.exists()){
									FileInputStream fileInputStream = new FileInputStream(fileCfg);
									ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
									byte[] read = new byte[1024];
									int count;
									while((count = fileInputStream.read(read)) != -1){
										byteStream.write(read, 0, count);
										read = new byte[1024];
									}
									// The bytes are turned into text with the platform default
									// charset before being parsed as JSON.
									stringBuffer.append(new String(byteStream.toByteArray()));
									fileInputStream.close();
									// 正式的处理部分
									AppConfig.saveDeviceCfgInfo(strDeviceSn, new JsonObject(stringBuffer.toString()));
									
									// 删除相应文件
									fileCfg.delete();
								}
							} catch (IOException e) {
								// After a read or JSON error the file is left in place and the
								// loop goes on to the next name.
								e.printStackTrace();
								Log.d(TAG, "read cfg file, ioexception");
							} catch (JsonException e) {
								e.printStackTrace();
								Log.d(TAG, "read cfg file, get json exception");
							}
						}
					}
				}
				break;
			case 11:
			{
				// Every property left after the guide flags were removed is copied as a string
				// preference under its own key. If the file could not be read, this break leaves
				// the switch and the step is skipped.
				Properties properties = getProperties();
				if(properties == null){
					Log.d(TAG, "properties is null");
					break;
				}
				
				Iterator<Map.Entry<Object, Object>> iterator = properties.entrySet().iterator();
				Map.Entry<Object, Object> entry;
				Log.d(TAG, "/****** start transform ******/");
				while(iterator.hasNext()){
					entry = iterator.next();
					String key = (String)entry.getKey();
					String value = (String)entry.getValue();
					Log.d(TAG, "key:" + key + ", value:" + value);
					SharedPreferencesUtils.putString(AppContext.mAppContext,
							key, value);
				}
				Log.d(TAG, "/****** end transform ******/");
				// This clears only the in-memory copy; the config file on disk is kept.
				properties.clear();
				
			}
			break;
			case 12:
			{
				// Sets m_Icon to the device type value itself for peep hole and door bell rows.
				// Both updates run in one transaction that is rolled back if either fails.
				database.beginTransaction();
				try{
					// update peepHole's icon
					final int peepHoleType = EnumDeviceType.PEEP_HOLE.getValue();
					database.execSQL("UPDATE 'tb_deviceinfo' SET m_Icon = " + peepHoleType
							+ " WHERE m_Type = " + peepHoleType);
					// update doorBell's icon
					final int doorBellType = EnumDeviceType.DOOR_BELL.getValue();
					database.execSQL("UPDATE 'tb_deviceinfo' SET m_Icon = " + doorBellType
							+ " WHERE m_Type = " + doorBellType);
					
					database.setTransactionSuccessful();
				}
				catch(Exception ex){
					Log.e(TAG, "database modify failed");
				}
				finally{
					database.endTransaction();
				}
			}
			break;
			case 13:
			{
				// Drops rows marked clean from tb_message and tb_deviceinfo, then copies every
				// HMessage row into the MessageAbstract and MessagePeepHoleDoorBell tables. Any
				// failure is only logged, and setTransactionSuccessful is then skipped.
				database.beginTransaction();
				try{
					// create table, MessageAbstract, MessagePeepHoleDoorBell
					TableUtils.createTableIfNotExists(getConnectionSource(), MessageAbstract.class);
					TableUtils.createTableIfNotExists(getConnectionSource(), MessagePeepHoleDoorBell.class);
					// delete cleaned data
					database.execSQL("DELETE FROM 'tb_message' WHERE clean = 1");
					database.execSQL("DELETE FROM 'tb_deviceinfo' WHERE clean = 1");
					// read data
					List<HMessage> listSrc = getDao(HMessage.class).queryForAll();
					MessageAbstractDao messageAbstractDao = new MessageAbstractDao(AppContext.mAppContext);
					Iterator<HMessage> iteratorSrc = listSrc.iterator();
					while(iteratorSrc.hasNext()){
						HMessage src = iteratorSrc.next();
						MessageAbstract messageAbstract = new MessageAbstract(src.getTopic(), 
								src.getTime(), 
								src.isRead(), 
								src.getDevice());
						MessagePeepHoleDoorBell door = new MessagePeepHoleDoorBell(messageAbstract,
								new String(src.getPayload()),
								src.getVideo_path(),
								src.getTime().getTime(),
								src.getVideo_stop_time(),
								src.getAlarmType());
						messageAbstractDao.addMessage(door);
					}
					database.setTransactionSuccessful();
				}
				catch(Exception ex){
					Log.e(TAG, "database update failed");
				}
				finally{
					database.endTransaction();
				}
			}
			break;
			default:
				break;
			}
		}
	}

}
