/*
 * Stores pushed messages in one SQLite table and offers static insert, update, delete and query
 * calls over it. The database handle is a static field set by open() on an instance, so open()
 * must run before any static call, and after close() those calls fail until the next open().
 * Queries return each row as a map keyed by column name through ConvertToPeople, which returns
 * null rather than an empty list when nothing matches and can mark the returned rows as read.
 */
package tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import bean.People;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBTools
{
	// database fields
	public static final String KEY_ID = "_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_FIXEDTIM = "createTime";
	public static final String KEY_MESSAGE_ID = "Id";
	/**
	 * Two separate flags. Sign is tested for 0 by isNewMessage and hasNewMessage and set to 1 by
	 * saveMessageReaded. Read, further down, is set to 1 only by the time-based queries.
	 */
	public static final String KEY_SIGN = "Sign";
	public static final String PICTURE_URL = "PictureUrl";
	public static final String MODULE_TYPE = "ModuleType";
	public static final String ALREADY_READ = "Read";
	public static final String URL = "Url";
	public static final String TYPEID = "TypeId";
	public static final String CONTENT_TYPE = "ContentType";
	public static final String DB_ACTION = "db_action";

	// database settings
	private static final String DB_NAME = "messagecenter.db";
	private static final String DB_TABLE = "messagecenterinfo";
	private static final int DB_VERSION = 4;
	private static SQLiteDatabase db;
	private static DBOpenHelper dbOpenHelper;
	/**
	 * Static although the constructor sets it, so each new DBTools replaces the context used by
	 * the next open() for every caller.
	 */
	private static Context xContext;

	private static class DBOpenHelper extends SQLiteOpenHelper {
		private static final String DB_CREATE = "CREATE TABLE " + DB_TABLE
				+ " (" + KEY_ID + " " + "integer primary key autoincrement, "
				+ KEY_TITLE + " text , " + KEY_CONTENT + " text  , "
				+ KEY_FIXEDTIM + " text  , " + KEY_MESSAGE_ID + " text , "
				+ KEY_SIGN + " INTEGER , " + PICTURE_URL + "  text , "
				+ MODULE_TYPE + " text , " + ALREADY_READ + " INTEGER , "
				+ URL + " text , " + TYPEID + " text , " + CONTENT_TYPE
				+ " text );";

		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREATE);
		}

		/**
		 * Does nothing, so a database created under an earlier version keeps its old schema and
		 * data when this version number is raised.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion) {

		}
	}
	
	/**
	 * Page query over all rows, newest createTime first; limit and offset are filled in by
	 * String.format in queryTimeAllDataPaging.
	 */
	static String sql = "select * from messagecenterinfo order by createTime desc  limit %d  offset %d";
	/**
	 * count(*) without grouping yields exactly one row, so the callers' moveToNext check passes
	 * whenever the query runs.
	 */
	static final String hasMessage = "Select count(*) from messagecenterinfo Where Id= ?";
	static final String isNewMessage = "Select Sign from messagecenterinfo Where Id= ?";
	static final String hasNewMessage = "Select count(*) from messagecenterinfo Where Sign= 0";

	public DBTools(Context context) {
		this.xContext = context;
	}

	public void open() throws SQLiteException {
		// A new helper is built on every call; if opening for writing throws, the readable
		// database is used instead.
		dbOpenHelper = new DBOpenHelper(xContext, DB_NAME, null, DB_VERSION);
		try {
			db = dbOpenHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbOpenHelper.getReadableDatabase();
		}
	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	// Insert a new data
	public static long insert(People people) {
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_TITLE, people.title);
		newValues.put(KEY_CONTENT, people.content);
		// createTime goes in as a long, while the column is declared text.
		newValues.put(KEY_FIXEDTIM, Long.valueOf(people.createTime));
		newValues.put(KEY_MESSAGE_ID, people.Id);
		newValues.put(KEY_SIGN, Integer.valueOf(people.sign));
		newValues.put(PICTURE_URL, people.PictureUrl);
		newValues.put(MODULE_TYPE, people.moduleType);
		newValues.put(ALREADY_READ, Integer.valueOf(people.read));
		newValues.put(URL, people.url);
		newValues.put(TYPEID, people.typeId);
		newValues.put(CONTENT_TYPE, people.contentType);
		// Returns the new row's _id, or -1 if the insert fails.
		return db.insert(DB_TABLE, null, newValues);
	}

	// Delete rows by message Id
	public static long deleteOneData(String Id) {
		// Removes every row with this message Id and returns how many were deleted.
		return db.delete(DB_TABLE, KEY_MESSAGE_ID + "= ?", new String[] { Id });
	}
	
	// Delete all data
	public static long deleteAllData() {
		return db.delete(DB_TABLE, null, null);
	}

	// Return the rows for a given message Id
	public static List<Map<String, Object>> queryOneData(String Id) {
		Cursor result = db.query(DB_TABLE, new String[] { KEY_ID, KEY_TITLE,
				KEY_CONTENT, KEY_FIXEDTIM, KEY_MESSAGE_ID, KEY_SIGN,
				PICTURE_URL, MODULE_TYPE, ALREADY_READ, URL, TYPEID,
				CONTENT_TYPE }, KEY_MESSAGE_ID + "= ?", new String[] { String.valueOf(Id) }, null, null,
				null);
		return ConvertToPeople(result, false);
	}
	
	public static boolean isReaded(String messageID) {
		// Counts rows with this message Id: true when there is at least one, false when there are
		// none; neither Read nor Sign is looked at.
		String sql = "Select count(*) from " + DB_TABLE + " Where " + KEY_MESSAGE_ID + "  = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(messageID) });
		try {
			if (!cursor.moveToFirst()) return true;
			
			int count = cursor.getCount();
			if (count == 0) return false;
			
			if (cursor.getInt(0) < 1) return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	// Return all data in the database
	public static List<Map<String, Object>> queryAllData() {
		Cursor result = db
				.query(DB_TABLE, new String[] { KEY_ID, KEY_TITLE,
						KEY_CONTENT, KEY_FIXEDTIM, KEY_MESSAGE_ID, KEY_SIGN,
						PICTURE_URL, MODULE_TYPE, ALREADY_READ, URL, TYPEID,
						CONTENT_TYPE }, null, null, null, null, null);
		return ConvertToPeople(result, false);
	}

	public static List<Map<String, Object>> queryTimeAllDataPaging(int limit, int offset) {
		// Example: limit 20 with offset 40 returns the 41st to 60th newest rows.
		String temp = String.format(sql, limit, offset);
		Cursor cursor = db.rawQuery(temp, null);
		return ConvertToPeople(cursor, false);
	}
	
	// Unread rows of type '2' older than the given time; marks them as read
	public static List<Map<String, Object>> accordingToTheTime(long giveTimeStamp) {
		// Returns unread rows with TypeId '2' created before the timestamp. Through setRead it
		// then sets Read = 1 on the rows returned.
		String according = "select * from " + DB_TABLE + " where " + KEY_FIXEDTIM + " < " + giveTimeStamp + " and "+ ALREADY_READ +
				"= 0 and " + TYPEID + "= '2'";
		// The timestamp is written into the SQL text as a number rather than bound as an argument.
		Cursor cursor = db.rawQuery(according, null);
		return ConvertToPeople(cursor, true);
	}
	
	// Same as accordingToTheTime, limited to one module type
	public static List<Map<String, Object>> queryModulesData(long giveTimeStamp, String moduleType) {
		// Same filter as accordingToTheTime plus the module type. The later read update covers
		// only the rows returned.
		String according = "select * from " + DB_TABLE + " where " + KEY_FIXEDTIM + " < " + giveTimeStamp + " and "
				+ ALREADY_READ + "= 0 and " + TYPEID + "= '2' and " + MODULE_TYPE + "= ?";
		// String.valueOf turns a null module type into the text null, which is then matched
		// literally.
		Cursor cursor = db.rawQuery(according, new String[] { String.valueOf(moduleType) });
		return ConvertToPeople(cursor, true);		
	}
	
	// Change an existing data
	public static long updateOneData(long messageId, People people) {
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_TITLE, people.title);
		newValues.put(KEY_CONTENT, people.content);
		newValues.put(KEY_FIXEDTIM, Long.valueOf(people.createTime));
		newValues.put(KEY_MESSAGE_ID, people.Id);
		newValues.put(KEY_SIGN, Integer.valueOf(people.sign));
		newValues.put(PICTURE_URL, people.PictureUrl);
		newValues.put(ALREADY_READ, Integer.valueOf(people.read));
		newValues.put(URL, people.url);
		newValues.put(TYPEID, people.typeId);
		newValues.put(CONTENT_TYPE, people.contentType);
		// Matches rows whose Id equals the number given and returns how many changed; the module
		// type is not among the values, so that column keeps its old value.
		return db.update(DB_TABLE, newValues, KEY_MESSAGE_ID + "=" + messageId,
				null);
	}
	
	/**
	 * Copies each row into a map by column name, so any query returning all twelve columns works,
	 * and a null PictureUrl becomes an empty string. With no rows it closes the cursor and returns
	 * null.
	 */
	private static List<Map<String, Object>> ConvertToPeople(Cursor cursor,
			Boolean setRead) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int resultCounts = cursor.getCount();
		if (resultCounts == 0) {
			list = null;
			cursor.close();
		} else {
			try {
				while (cursor.moveToNext()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
					map.put("title", cursor.getString(cursor.getColumnIndex("title")));
					map.put("content", cursor.getString(cursor.getColumnIndex("content")));
					map.put("createTime", cursor.getString(cursor.getColumnIndex("createTime")));
					map.put("Id", cursor.getString(cursor.getColumnIndex("Id")));
					map.put("Sign", cursor.getInt(cursor.getColumnIndex("Sign")));
					map.put("PictureUrl", !cursor.isNull(cursor.getColumnIndex("PictureUrl")) ? cursor.getString(cursor.getColumnIndex("PictureUrl")) : "");
					map.put("ModuleType", cursor.getString(cursor.getColumnIndex("ModuleType")));
					map.put("Read", cursor.getInt(cursor.getColumnIndex("Read")));
					map.put("Url", cursor.getString(cursor.getColumnIndex("Url")));
					map.put("TypeId", cursor.getString(cursor.getColumnIndex("TypeId")));
					map.put("ContentType", cursor.getString(cursor.getColumnIndex("ContentType")));
					
					list.add(map);
				}
			} finally {
				if (cursor != null) {
					// With setRead, the _id of each collected row is bound into one update.
					// Example: rows with _id 4, 9 and 12 give in (?,?,?) with those three values
					// and set Read = 1 on them. This runs before the cursor is closed.
					if (setRead) {
						List<Object> updateArgs = new ArrayList<Object>();
						StringBuilder readIds = new StringBuilder();
						for (Map<String, Object> readRow : list) {
							readIds.append(readIds.length() > 0 ? ",?" : "?");
							updateArgs.add(readRow.get(KEY_ID));
						}
						String updata_ALREADY_READ = "update  " + DB_TABLE + " set " + ALREADY_READ + " = 1 Where " + KEY_ID + " in (" + readIds + ")";
						db.execSQL(updata_ALREADY_READ, updateArgs.toArray());
					}
					cursor.close();
				}
			}
		}
		return list;
	}
	
	/**
	 * True when at least one row has this message Id.
	 */
	public static boolean hasMessage(String messageID) {
		boolean result = false;
		Cursor cursor = db.rawQuery(hasMessage, new String[] { messageID });
		try {
			if (!cursor.moveToNext())
				return false;
			
			int count = cursor.getCount();
			if (count > 0) {
				int k = cursor.getInt(0);
				if (k > 0) {
					return true;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Reads Sign from the first row with this Id: 0 gives true, while any other value or no such
	 * row gives false.
	 */
	public static boolean isNewMessage(String messageID) {
		boolean result = false;
		Cursor cursor = db.rawQuery(isNewMessage, new String[] { messageID });
		try {
			if (!cursor.moveToNext())
				return false;
			
			int count = cursor.getCount();
			if (count > 0)  {
				if (cursor.getInt(0) == 0) {
					return true;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * True when any row has Sign 0.
	 */
	public static boolean hasNewMessage() {
		boolean result = false;
		Cursor cursor = db.rawQuery(hasNewMessage, null);
		try {
			if (!cursor.moveToNext()) return false;
			
			int count = cursor.getCount();
			if (count > 0) {
				int k = cursor.getInt(0);
				if (k > 0) result = true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	public static void saveMessageReaded(String messageId) {
		// Sets Sign, not Read, to 1 on every row with this message Id, so isNewMessage and
		// hasNewMessage stop reporting it.
		String sql = "update " + DB_TABLE + " set " + KEY_SIGN + " = 1 Where " + KEY_MESSAGE_ID + " = ?";
		db.execSQL(sql, new String[] { messageId });
	}
}
