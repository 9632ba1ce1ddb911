/*
 * Turns server JSON text into lists of string maps or grouped JSONArrays. Most methods parse the
 * text, go down to questionResult, Data or a top-level key, and copy each object's fields into a
 * HashMap through optString, so nested objects and arrays arrive as their JSON text. Parse errors
 * are printed and swallowed, so callers must handle both null and empty lists, which mean
 * different things per method. messageCenterList passes its split to matchingData, which passes
 * one array to resolveArr.
 */
package tools;

import core.ParseNetData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONResolve {
	/**
	 * Returns questionResult.StatusCode as a string, or null when the text isn't valid JSON or a
	 * key is missing, because getString throws and the catch leaves the initial null.
	 */
	public static String resolveStatusCode(String objToString) {
		String statusCode = null;
		JSONObject obj;
		try {
			obj = new JSONObject(objToString);
			JSONObject questionResult = obj.getJSONObject("questionResult");
			statusCode = questionResult.getString("StatusCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statusCode;
	}

	/**
	 * Same lookup as resolveStatusCode, for the Status field.
	 */
	public static String resolveStatus(String objToString) {
		String Status = null;
		JSONObject obj;
		try {
			obj = new JSONObject(objToString);
			JSONObject questionResult = obj.getJSONObject("questionResult");
			Status = questionResult.getString("Status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Status;
	}

	/**
	 * Same lookup, for the Message field.
	 */
	public static String resolvemessage(String objToString) {
		String Message = null;
		JSONObject obj;
		try {
			obj = new JSONObject(objToString);
			JSONObject questionResult = obj.getJSONObject("questionResult");
			Message = questionResult.getString("Message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Message;
	}

	/**
	 * Flattens each object of questionResult.Results into a string map, e.g.
	 * [{"Id":7,"Tags":[1,2]}] gives one map {Id="7", Tags="[1,2]"}. An empty Results array gives
	 * null, while a missing Results key gives an empty list because the exception skips that
	 * assignment.
	 */
	public static List<Map<String, Object>> resolveResults(String objToString) {
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		JSONObject obj;
		try {
			obj = new JSONObject(objToString);
			JSONArray arr = null;
			JSONObject questionResult = obj.getJSONObject("questionResult");
			String str = questionResult.getJSONArray("Results").toString();
			if (str == null || str.equals("") || str.equals("null")) {
				arr = null;
			} else {
				arr = questionResult.getJSONArray("Results");
			}
			if (arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject temp = arr.getJSONObject(i);
					Iterator<String> it = temp.keys();
					while (it.hasNext()) {// 遍历JSONObject
						String name = it.next();
						String value = temp.optString(name);
						map.put(name, value);
					}
					listItem.add(map);
				}
			} else {
				listItem = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	/**
	 * Groups the objects of questionResult.Results by the string in the field named by value,
	 * keeping groups in first-seen order. With value "T", [{T:"a"},{T:"b"},{T:"a"}] gives
	 * {a=[first, third], b=[second]}; objects lacking the field collect under "". A parse failure
	 * returns an empty map.
	 */
	public static Map<String, JSONArray> myResults(String objToString,
			String value) {
		Map<String, JSONArray> map = null;
		JSONObject obj;
		try {
			map = new LinkedHashMap<String, JSONArray>();
			obj = new JSONObject(objToString);
			JSONArray arr = null;
			JSONObject questionResult = obj.getJSONObject("questionResult");
			String str = questionResult.getJSONArray("Results").toString();
			if (str == null || str.equals("") || str.equals("null")) {
				arr = null;
			} else {
				arr = questionResult.getJSONArray("Results");
			}
			if (arr == null) {
				return null;
			}
			JSONArray dbarr = null;
			Map<String, JSONArray> map1 = new LinkedHashMap<String, JSONArray>();
			for (int y = 0; y < arr.length(); y++) {
				JSONObject obj2 = arr.optJSONObject(y);
				String name = obj2.optString(value);
				// A name seen before reuses its group; put runs every pass so a newly created
				// array gets registered.
				dbarr = map1.get(name);
				if (dbarr == null) {
					dbarr = new JSONArray();
				}
				dbarr.put(obj2);
				map1.put(name, dbarr);
			}
			map = map1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Reads Results from the top level rather than from questionResult and splits it by TypeId 1,
	 * 2 and 3 into the notification, dialog and light entries of a single map, returned as a
	 * one-element list; null when no array is found.
	 */
	public static List<Map<String, JSONArray>> classifyTypeId(String objToString) {
		List<Map<String, JSONArray>> list = new ArrayList<Map<String, JSONArray>>();
		JSONArray arr = null;
		JSONObject obj;
		try {
			obj = new JSONObject(objToString);
			arr = (JSONArray) ParseNetData.getFromObject(obj, "Results"); // 解析分拣后的数据
			if (arr == null) {
				list = null;
			} else {
				Map<String, JSONArray> map = new LinkedHashMap<String, JSONArray>();
				map.put("notification", ParseNetData.getByMsgId(arr, "TypeId", 1));
				map.put("dialog", ParseNetData.getByMsgId(arr, "TypeId", 2));
				map.put("light", ParseNetData.getByMsgId(arr, "TypeId", 3));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 取出数组最后一项中 key 对应的数组，并把其中每个对象解析成 Map
	 * @param objToString
	 * @param key
	 * @return
	 */
	public static List<Map<String, Object>> messageData(String objToString,
			String key) {
		// Parses the text as an array and keeps only its last element, since the loop overwrites
		// obj2 each pass; an empty array returns an empty list. The array under key in that
		// element is flattened to string maps, and a missing key also yields an empty list through
		// the catch.
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		JSONArray arr1;
		JSONObject temp = null;
		try {
			arr1 = new JSONArray(objToString);
			JSONObject obj2 = null;
			JSONArray arr = null;
			for (int y = 0; y < arr1.length(); y++) {
				obj2 = arr1.getJSONObject(y);
			}
			if (obj2 == null) {
				return listItem;
			}
			JSONArray array = obj2.getJSONArray(key);
			if (array == null) {
				return null;
			} else {
				arr = array;
			}
			for (int i = 0; i < arr.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				temp = arr.getJSONObject(i);
				Iterator<String> it = temp.keys();
				while (it.hasNext()) {// 遍历JSONObject
					String name = it.next();
					String value = temp.optString(name);
					map.put(name, value);
				}
				listItem.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	/**
	 * Details, Labels and Actives stay JSONArrays (null when not an array) so callers can walk
	 * them; other fields become strings. An empty array gives null; a missing key or a null obj
	 * gives an empty list because both catches swallow the error.
	 */
	public static List<Map<String, Object>> resolveDetails(JSONObject obj,
			String key) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JSONArray actives;
		try {
			actives = obj.getJSONArray(key);
			if (actives != null && actives.length() > 0) {
				for (int i = 0; i < actives.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					JSONObject temp = actives.getJSONObject(i);
					Iterator<String> it = temp.keys();
					while (it.hasNext()) {
						// 遍历JSONObject
						String name = it.next();
						if (name.equals("Details") || name.equals("Labels")
								|| name.equals("Actives")) {
							map.put(name, temp.optJSONArray(name));
						} else {
							map.put(name, temp.optString(name));
						}
					}
					list.add(map);
				}
			} else {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			
		}
		return list;
	}

	/**
	 * 解析编译消息中心的数据
	 * @param result
	 * @param key: notification（TypeId 为 1）；dialog（TypeId 为 2）；light（其他 TypeId）
	 * @return
	 */
	public static List<Map<String, Object>> messageCenterList(String result, String key) {
		List<Map<String, JSONArray>> list = new ArrayList<Map<String, JSONArray>>();
		JSONObject obj;
		Map<String, JSONArray> map = new HashMap<String, JSONArray>();
		try {
			// Every TypeId other than 1 or 2 lands in light, so for TypeIds [1,3,5,2] and key
			// "light" two maps come back. An element without an integer TypeId aborts the parse
			// and null is returned.
			obj = new JSONObject(result).getJSONObject("Data");
			JSONArray arr = obj.getJSONArray("Result");
			int length = arr.length();
			JSONArray arrTypeId1 = new JSONArray();
			JSONArray arrTypeId2 = new JSONArray();
			JSONArray arrTypeId3 = new JSONArray();
			
			for (int i = 0; i < length; i++) {
				JSONObject objType = arr.getJSONObject(i);
			    int typeId = objType.getInt("TypeId");
				if (typeId == 1) {
					arrTypeId1.put(objType);
				} else if (typeId == 2) {
					arrTypeId2.put(objType);
				} else {
					arrTypeId3.put(objType);
				}
			}
			map.put("notification", arrTypeId1);
			map.put("dialog", arrTypeId2);
			map.put("light", arrTypeId3);
			list.add(map);
			// key must be notification, dialog or light; any other key finds no array, so
			// resolveArr returns null.
			return matchingData(list, key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 从Map中取出对应key的JSONArray，然后转换成List进行解析数据
	 * @param list
	 * @param key
	 * @return
	 */
	private static List<Map<String, Object>> matchingData(List<Map<String, JSONArray>> list, String key) {
		Map<String, JSONArray> map = new HashMap<String, JSONArray>();
		// Only the first map is read, which matches the single map messageCenterList builds.
		map = list.get(0);
		JSONArray arr = new JSONArray();
		arr = map.get(key);
		List<Map<String, Object>> listItem = resolveArr(arr);
		return listItem;
	}
	
	/**
	 * With the try inside the loop, an element that isn't an object is printed and skipped while
	 * the rest are still converted.
	 */
	private static List<Map<String, Object>> resolveArr(JSONArray arr) {
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		if (arr == null) {
			return null;
		} else {
			Map<String, Object> map;
			JSONObject temp;
			for (int i = 0; i < arr.length(); i++) {
				try {
					map = new HashMap<String, Object>();
					temp = arr.getJSONObject(i);
					Iterator<String> it = temp.keys();
					while (it.hasNext()) {// 遍历JSONObject
						String name = it.next();
						String value = temp.optString(name);
						map.put(name, value);
					}
					listItem.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return listItem;
		}
	}
	
	/**
	 * Flattens the Data object into one string map in a one-element list; an empty Data gives null
	 * and a missing or non-object Data gives an empty list.
	 */
	public static List<Map<String, Object>>  resolveResults2(String objToString){
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		JSONObject obj;
		try {
			obj = new JSONObject(objToString);
			JSONObject questionResult = obj.getJSONObject("Data");
			if(questionResult == null || questionResult.length()<=0){
				return null;
			}else{
				Map<String, Object> map = new HashMap<String, Object>();
				Iterator<String> it = questionResult.keys();
				while (it.hasNext()) {// 遍历JSONObject
					String name = it.next();
					String value = questionResult.optString(name);
					map.put(name, value);
				}
				listItem.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

}
