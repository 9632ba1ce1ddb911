// Stand-in for LitePal: opens the database assets/litepal.xml names, with a table for each class it lists (lower-cased field names).
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Connector {
	private static SQLiteDatabase db;

	public static synchronized SQLiteDatabase getDatabase() {
		if (db != null && db.isOpen())
			return db;
		Context context = LitePalApplication.getContext();
		String name = null;
		List<String> classes = new ArrayList<String>();
		try (InputStream in = context.getAssets().open("litepal.xml")) {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e == XmlPullParser.START_TAG && p.getName().equals("dbname"))
					name = p.getAttributeValue(null, "value");
				else if (e == XmlPullParser.START_TAG && p.getName().equals("mapping"))
					classes.add(p.getAttributeValue(null, "class"));
			}
			db = context.openOrCreateDatabase(name.endsWith(".db") ? name : name + ".db", Context.MODE_PRIVATE, null);
			for (String c : classes)
				db.execSQL(createTable(Class.forName(c)));
		} catch (Exception e) {
			throw new RuntimeException("litepal.xml", e);
		}
		return db;
	}

	private static String createTable(Class<?> c) {
		StringBuilder sql = new StringBuilder("create table if not exists " + c.getSimpleName().toLowerCase() + " (");
		for (Field f : c.getDeclaredFields()) {
			Class<?> t = f.getType();
			String type = t == String.class ? "text" : t == float.class || t == double.class ? "real"
					: t.isPrimitive() ? "integer" : null;
			if (type == null || f.isSynthetic() || (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0)
				continue;
			String column = f.getName().toLowerCase();
			sql.append(column).append(' ').append(column.equals("id") ? "integer primary key autoincrement" : type).append(", ");
		}
		sql.setLength(sql.length() - 2);
		return sql.append(')').toString();
	}
}
