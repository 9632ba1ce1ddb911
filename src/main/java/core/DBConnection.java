/*
 * SQLite open helper for the app database. A new database gets only the addr table, while an
 * upgrade drops and recreates citylist. DBHelper opens it at version 2, so an older stored version
 * runs onUpgrade.
 */
package core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// sqlite连接器
@SuppressLint("NewApi")
public class DBConnection extends SQLiteOpenHelper {

	/**
	 * The factory argument is ignored; null is always passed, so cursors come from the default
	 * factory.
	 */
	public DBConnection(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is assigned by autoincrement; is_default is an integer flag that queryAddr reads back
		// with getInt.
		String addr_sql="CREATE TABLE addr(id integer primary key autoincrement,name varchar(50),phone varchar(20),addr varchar(100),is_default integer)";
		db.execSQL(addr_sql);
		Log.d("appManger", "oncreat");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	// 升级
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除数据表
		String delSql = "DROP TABLE citylist";
		// Every stored citylist row is discarded; the table is rebuilt empty below.
		db.execSQL(delSql);
		String create_history_sql = "CREATE TABLE citylist(city_id integer primary key autoincrement,city_name varchar(20),aqi varchar(20),level varchar(20),pollutant varchar(50))";
		// 创建城市列表
		db.execSQL(create_history_sql);
		Log.d("db", "upgrade");
	}

}
