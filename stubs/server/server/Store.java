/*
 * Server replacement's state: tables of JSON records kept in memory, seeded from the files in
 * stubs/server/data (one JSON array a table, the file named after the table). Every endpoint
 * reads and changes these tables; nothing is canned.
 */
package server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	static final File DATA = new File("stubs/server/data");

	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
	private int lastId = 1000;

	static Store seeded() {
		Store s = new Store();
		File[] files = DATA.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(".json")) {
					try {
						JSONArray rows = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
						List<JSONObject> t = s.table(f.getName().replace(".json", ""));
						for (int i = 0; i < rows.length(); i++) {
							t.add(rows.getJSONObject(i));
						}
					} catch (Exception e) {
						throw new IllegalStateException("bad seed file " + f, e);
					}
				}
			}
		}
		return s;
	}

	/** The rows of a table, made empty on first use. */
	public List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first row whose field equals value (as text), or null. */
	public JSONObject find(String table, String field, String value) {
		for (JSONObject row : table(table)) {
			if (row.has(field) && row.optString(field).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** Every row whose field equals value (as text). */
	public List<JSONObject> all(String table, String field, String value) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : table(table)) {
			if (row.has(field) && row.optString(field).equals(value)) {
				out.add(row);
			}
		}
		return out;
	}

	/** A new id, unique in this server's life. */
	public String nextId() {
		return String.valueOf(++lastId);
	}

	/** Adds a row to a table and returns it. */
	public JSONObject add(String table, JSONObject row) {
		table(table).add(row);
		return row;
	}

	/** Keeps an uploaded file and returns the path it is served at (relative to the server's url). */
	public String putFile(String name, byte[] bytes) {
		files.put(name, bytes);
		return "files/" + name;
	}

	/** A served file: an upload, else a seeded file in stubs/server/data/files; null if none. */
	public byte[] file(String name) {
		if (files.containsKey(name)) {
			return files.get(name);
		}
		File f = new File(DATA, "files/" + name);
		try {
			return f.isFile() && !name.contains("..") ? Files.readAllBytes(f.toPath()) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Copies a row, so that a reply never shares the state's objects. */
	public static JSONObject copy(JSONObject row) throws JSONException {
		return new JSONObject(row.toString());
	}

	/** A JSON array of copies of the given rows. */
	public static JSONArray array(List<JSONObject> rows) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows) {
			a.put(copy(r));
		}
		return a;
	}
}
