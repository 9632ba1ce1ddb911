/*
 * Thin data-access layer over DBConnection. Each method opens the database, runs one insert, query
 * or statement, and closes it before returning, so no connection is held between calls. Query
 * methods take a full SQL string from the caller and map cursor rows into a JSON array, a list or
 * a map. addOrUpdate first queries for a matching city_name and calls add only when none exists.
 */
package core;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DBHelper{

	/**
	 * The open helper; every method takes a fresh readable or writable database from it.
	 */
	DBConnection DBHelper;// 数据库连接器	

	public DBHelper(Context ctx,String dbName) {
		// Version 2 decides whether DBConnection.onUpgrade runs on an existing database file.
		DBHelper = new DBConnection(ctx,dbName,null,2);
		Log.d("appManager", "create dbhelper");
	}

	// 增加数据
	// tableName 需要操作的表名
	// contentValue 需要增加的对应的单行数据，数据应转为ContentValue对象
	public void add(String tableName,ContentValues cv){
		SQLiteDatabase  db=DBHelper.getWritableDatabase();// 打开数据操作权限		
		db.insert(tableName, null, cv);
		db.close();
	}

    //地址信息查询
	// return:查询到的所有数据以json数组的形式返回，如未有查询结果，则返回一个长度为0的数组
	public JSONArray queryAddr(String sql) {
		Log.d("appManager", "query:" + sql);
		SQLiteDatabase db = DBHelper.getReadableDatabase();// 打开读操作权限，但若数据表未存在则自动创建
		Cursor c = db.rawQuery(sql, null);
		JSONArray result = new JSONArray();
		while (c != null && c.moveToNext()) {
			JSONObject addr = new JSONObject();
			// If a put fails, the partly filled object is still appended, so the array keeps one
			// entry per row.
			try {
				addr.put("id", c.getInt(c.getColumnIndex("id")));
				addr.put("name", c.getString(c.getColumnIndex("name")));
				addr.put("phone", c.getString(c.getColumnIndex("phone")));
				addr.put("addr", c.getString(c.getColumnIndex("addr")));
				addr.put("is_default", c.getInt(c.getColumnIndex("is_default")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result.put(addr);
		}
		if (c != null) c.close();
		db.close();// 关闭数据库
		return result;
	}

	public List<String> query2(String sql) {		
		SQLiteDatabase db = DBHelper.getReadableDatabase();// 打开读操作权限，但若数据表未存在则自动创建
		Cursor c = db.rawQuery(sql, null);
		List<String> result=new ArrayList<String>();
		// The SQL must select a pollutant column; each row adds its value in cursor order, and a
		// NULL cell adds null.
		while (c != null && c.moveToNext()) {
			String level = c.getString(c.getColumnIndex("pollutant"));// 获取pollutant列的值
			result.add(level);
		}		
		if (c != null) c.close();
		db.close();// 关闭数据库
		return result;
	}
	
	// 查询pm2.5监控数据
	public HashMap<String, String> queryPM(String sql) {
		SQLiteDatabase db = DBHelper.getReadableDatabase();// 打开读操作权限，但若数据表未存在则自动创建
		Cursor c = db.rawQuery(sql, null);
		HashMap<String, String> result = new HashMap<String, String>();
		// Each row overwrites the same three keys, so with several rows only the last row's values
		// remain, and with no rows the map is empty.
		while (c != null && c.moveToNext()) {
			result.put("aqi", c.getString(c.getColumnIndex("aqi")));
			result.put("level", c.getString(c.getColumnIndex("level")));
			result.put("pollutant", c.getString(c.getColumnIndex("pollutant")));
		}
		if (c != null) c.close();
		db.close();// 关闭数据库
		return result;
	}
	
	// 如已存在对应city_name的数据则不做处理，否则执行添加数据
	public void addOrUpdate(String tableName,ContentValues contentvalue){
		// 通过执行一次查询，判断选中的数据项是否已存在
		if (contentvalue.get("city_name")!=null) {
			// 转义单引号，防止拼接sql出错
			String cityName = String.valueOf(contentvalue.get("city_name")).replace("'", "''");
			SQLiteDatabase db = DBHelper.getReadableDatabase();
			Cursor c = db.rawQuery("select * from "+tableName+" where city_name='"+cityName+"'", null);
			// moveToFirst is true only when at least one row matches; the database is closed
			// before add reopens it for writing.
			boolean isExit = c != null && c.moveToFirst();
			if (c != null) c.close();
			db.close();
			// When a row already matches, the table is left as it is and no update is issued.
			if (!isExit) {
				add(tableName, contentvalue);
			}
		}else {
			// Without city_name there is nothing to match, so the row is inserted unconditionally.
			add(tableName, contentvalue);
		}
	}
	
	// 按城市名删除数据
	public void del(String table_name,String where_colum) {
		SQLiteDatabase db=DBHelper.getWritableDatabase();// 打开数据操作权限	
		// The table name is written into the text, while the city name is bound as a parameter, so
		// quotes in where_colum need no escaping.
		String sql = "delete from '"+table_name+"' where city_name = ?";
		db.execSQL(sql, new Object[]{where_colum});
		db.close();
	}
	
	/**
	 * Runs any caller-supplied statement as given and reports no row count.
	 */
	public void update(String sql) {
		SQLiteDatabase db=DBHelper.getWritableDatabase();// 打开数据操作权限		
		db.execSQL(sql);
		db.close();
	}
	
}
