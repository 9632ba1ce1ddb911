/*
 * Reads server replies shaped as questionResult holding StatusCode, Message and Results, and
 * arrays of time slots keyed by TypeId. ProcessAndshowMessage combines getResultState and
 * getAlerByErrorCode to toast the message through MyToast when the status is not 200.
 * getFromObject, getFromJSONObject and getFromArray call one another to find a key at any depth,
 * and getByMsgId uses that search to filter an array.
 */
package core;

import android.content.Context;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseNetData {

	
	
	/**
	 * Returns true whenever the value cannot be read. That covers no questionResult or Results
	 * (the exception is logged and swallowed), no such key, or an empty string.
	 */
	public static boolean isNull(JSONObject jsonObject, String key) {
		try {
			JSONObject object = jsonObject.getJSONObject("questionResult").getJSONObject("Results");
			if(object.has(key)){
				if(object.getString(key) != null && object.getString(key).length()>0)return false;
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static JSONArray getSettingArray(JSONObject jsonObject){
		JSONArray setting = null;
		try {
			// Returns null when Days is absent, so callers must check before use.
			setting = jsonObject.getJSONArray("Days");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return setting;
	}

	/**
	 * Returns {1, DateType} for the first slot of this type whose half-open range [BeginHours,
	 * EndHours) holds hour, and {-1, -1} otherwise. With BeginHours 10 and EndHours 14, hour 13
	 * matches and hour 14 does not. Missing fields read as 0.
	 */
	public static int[] isOnTimeZoom(JSONArray jsonArray, int type, int hour) throws JSONException{
		int len = jsonArray.length();
		int [] objects = {-1,-1};
		for (int i = 0; i < len; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			int BeginHours = jsonObject.optInt("BeginHours");
			int EndHours = jsonObject.optInt("EndHours");
			int typeId= jsonObject.optInt("TypeId");
			int dateType= jsonObject.optInt("DateType");
			if(type == typeId){  
				if(hour >= BeginHours && hour < EndHours) {
					objects[0] = 1;
					objects[1] = dateType;
					break;
				}
			}
		}
		return objects;
	}
	
	/**
	 * Returns the Description of the first entry with this TypeId, or an empty string when none
	 * matches.
	 */
	public static String getErrorPrompt(JSONArray jsonArray, int type) throws JSONException{
		StringBuffer sb = new StringBuffer();
		int len = jsonArray.length();
		int [] is = {-1,-1};
		for (int i = 0; i < len; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			int typeId= jsonObject.optInt("TypeId");
			if(type == typeId){
				sb.append(jsonObject.optString("Description"));
				break;
			}
		}
		return sb.toString();
	}
	
	public static int[] getTimeZoomByType(JSONArray jsonArray, int type) throws JSONException{
		int len = jsonArray.length();
		int [] objects = {-1,-1};
		// There is no break here, so when several entries share the type, the last one's hours are
		// returned. {-1, -1} means none matched.
		for (int i = 0; i < len; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			int BeginHours = jsonObject.optInt("BeginHours");
			int EndHours = jsonObject.optInt("EndHours");
			int typeId= jsonObject.optInt("TypeId");
			if(type == typeId){  
					objects[0] = BeginHours;
					objects[1] = EndHours;
				}
			
		}
		return objects;
	}

	/**
	 * -1 stands for a reply with no status code, which ProcessAndshowMessage treats like any other
	 * non-200 code.
	 */
	public static int getResultState(JSONObject resultObj) throws JSONException {
		if (resultObj.has("questionResult") && resultObj.getJSONObject("questionResult").has("StatusCode")) {
			return resultObj.getJSONObject("questionResult").getInt("StatusCode");
		} else {
			return -1;
		}
	}

	public static String getAlerByErrorCode( JSONObject resultObj) throws JSONException {
		if (resultObj.has("questionResult") && resultObj.getJSONObject("questionResult").has("StatusCode")) {
			// Only StatusCode is checked for presence, so a reply without Message makes getString
			// throw.
			return resultObj.getJSONObject("questionResult").getString("Message");
		} else {
			return "没有数据！";
		}
	}

	public static boolean ProcessAndshowMessage(Context c, JSONObject resultObj) throws JSONException {

		boolean result = true;
		int errorCode = getResultState(resultObj);
		if (errorCode != 200) {
			String alert = getAlerByErrorCode(resultObj);
			MyToast.showToast(c, alert, Toast.LENGTH_LONG);
			result = false;
		}
		return result;
	}


	/**
	 * Throws a plain Exception whose message names the missing key, rather than returning null.
	 */
	public static String getFromResults(JSONObject jsonObject, String key) throws Exception{

		if(jsonObject.has("questionResult")
				&& jsonObject.getJSONObject("questionResult").has("Results")
				&& jsonObject.getJSONObject("questionResult").getJSONObject("Results").has(key)){
			return jsonObject.getJSONObject("questionResult").getJSONObject("Results").getString(key);
		}else{
			throw new Exception(key+"不存在");
		}

	}

	public static Object getFromObject(Object jo,String key) throws JSONException{
		Object object = null;
		
		if(jo instanceof JSONObject){
			object = getFromJSONObject((JSONObject)jo, key);
		}
		else if(jo instanceof JSONArray){

			object = getFromArray((JSONArray)jo, key);
		}
		// A JSON null reads back as the text "null", so both it and a string value "null" become
		// Java null. Inputs that are neither an object nor an array also give null.
		if(object == null || object.toString().equals("null")){
			object = null;
		}
		return object;

	}

	public static Object getFromJSONObject(JSONObject jo,String key) throws JSONException{
		Object object = null;
		int len = jo.length();
		// A key on this level wins before any nested value is searched. Otherwise the search goes
		// depth first and returns the first non-null hit.
		if(jo.has(key)){
			return jo.get(key);
		}else{
			@SuppressWarnings("rawtypes")
			Iterator it = jo.keys();
			while(it.hasNext()){
				Object o = jo.get((String)it.next());
				if(o instanceof JSONObject ){
					object = getFromJSONObject((JSONObject)o, key);
					if(object != null){
						return object;
					}
				}
				else if (o instanceof JSONArray){
					object = getFromArray((JSONArray)o, key);
					if(object != null){
						return object;
					}
				}
			}
		}
		return object; 
	}
	public static Object getFromArray(JSONArray ja , String key) throws JSONException{
		Object object = null;
		int len  = ja.length();
		for(int i  = 0 ;i < len ;i ++){
			Object ob = ja.get(i);
			if(ob instanceof JSONObject){
				object = getFromJSONObject((JSONObject)ob, key);
				if(object!=null)return object;  
			}
			else if(ob instanceof JSONArray ){
				object = getFromArray((JSONArray)ob, key);
				if(object!=null)return object;  
			}
		}
		return object;
	}

	public static void saveUserAddrToXml(JSONObject aObj) throws NumberFormatException, JSONException,Exception {
		if(ParseNetData.getResultState(aObj) == 200 ){
			// Saves only when the status is 200 and both ids parse to non-zero numbers. A
			// non-numeric id throws NumberFormatException. The whole reply is stored as a string,
			// and commit writes it synchronously.
			if(Integer.parseInt(aObj.getJSONObject("Data").getString("AddressId"))!=0){
				if(Integer.parseInt(aObj.getJSONObject("Data").getString("RoomId"))!=0){
					UrunApp.userAddr.edit().putString("useraddr", aObj.toString()).commit();
				}
			}
		}
	}

	public static JSONArray getByMsgId(JSONArray mArray, String key, Object type) throws NumberFormatException, JSONException {
		int len = mArray.length();
	    JSONArray jsonArray = new JSONArray();
	    // Only an Integer type filters; any other type returns an empty array. The key may sit
	    // anywhere inside each element, and the found value must equal the Integer, so a string
	    // "3" does not match 3.
	    if(type instanceof Integer) {

        	for (int i = 0; i < len; i++) {
        		JSONObject jsonObject = mArray.getJSONObject(i);
        		if(type.equals(getFromObject(jsonObject, key))){
        			jsonArray.put(jsonObject);
        		}
        	}
			return jsonArray;
		}
	    
	    return jsonArray;
	}

	
}
