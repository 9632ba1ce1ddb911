/*
 * Turns the cart maps held in UrunApp into a JSON array of dish objects. When the week menu map
 * has entries, getDay converts each day's inner map, setWeekType stamps the result with a giveTime
 * built from the day key, and dishMeger appends it to one array, while the static dateList
 * collects a year-prefixed date for each key. Otherwise the single-day menuMap is converted
 * directly. Every map key is itself a JSON string of a dish's fields, and its value is the ordered
 * count.
 */
package activity;

import core.UrunApp;
import core.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataOrigin {

	/**
	 * Static and shared by all instances. It is rebuilt on each week-menu parse, so it holds only
	 * the dates from the latest such call, and it is left untouched when the day menu is used.
	 */
	public static  List<String> dateList;
	public int mYear;
	public int mMonth;
	public int mDay;
	
	public DataOrigin()
	{
		Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		// Zero-based, as Calendar returns it.
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DATE);
		
		String monthStr = "0"+(mMonth+1);
		String dayStr = mDay+"";
		
		if(mMonth<10)
		{
			monthStr = "0"+(mMonth+1);
		}else
		{
			monthStr = (mMonth+1)+"";
		}
		
		
		if(mDay<10)
		{
			dayStr = "0"+mDay;
		}else
		{
			dayStr = mDay+"";
		}
	}
	
	
	public JSONArray parseShoppingCar()
	{
		JSONArray js = new JSONArray();
		Iterator<Map.Entry<String, Integer>> iter ;
		
		Iterator<Map.Entry<String, HashMap<String, Integer>>> iter1;
		if(UrunApp.weekMenuMap.size()>0)
		{
			dateList = new ArrayList<String>();
			iter1 = UrunApp.weekMenuMap.entrySet().iterator();
			js = getWeekDish(iter1);
		}else
		{
			iter = UrunApp.menuMap.entrySet().iterator();
			js = getDay(iter);
		}
		
		Util.showSystemLog("FoodName:" + js.toString());

		return js;
	}
	
	public JSONArray getWeekDish(Iterator  iter)
	{
		JSONArray js = new JSONArray();
		JSONArray temp = new JSONArray(); 
				
		while (iter.hasNext())
		{
			Map.Entry entrys = (Map.Entry) iter.next();
			Object keys = entrys.getKey();
			Object vals = entrys.getValue();
			
			Util.showSystemLog("entrys:====" + entrys.toString());
			
			// A JSONException from setWeekType or dishMeger skips the rest of that day, including
			// its dateList entry, and the loop moves on to the next key.
			try 
			{
				HashMap<String, Integer> menu =(HashMap) vals;
				Iterator<Map.Entry<String, Integer>> it = menu.entrySet().iterator();
				temp =  getDay(it);
				// Keeps all but the key's last character and appends a fixed time, so a key of n
				// characters contributes its first n-1.
				String type = keys.toString().substring(0, keys.toString().length()-1)+" 11:00:00";
				temp = setWeekType(temp,type);
				js = dishMeger(js, temp);
				Util.showSystemLog(temp+","+js.toString() );
				dateList.add(mYear+"-"+keys.toString().substring(0, keys.toString().length()-1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
		}
		return js;
	}
	
	/****
	 * 周菜单合并
	 * @param first
	 * @param secend
	 * @throws JSONException 
	 */
	public JSONArray dishMeger(JSONArray first ,JSONArray secend) throws JSONException
	{
		// Appends in place, so the returned array is the same object as first.
		for (int i = 0, leng = secend.length(); i < leng; i++) {
			 first.put(secend.getJSONObject(i)); 
		}
		
		return first;
	}
	
	public JSONArray setWeekType(JSONArray jsonArray,String type) throws JSONException
	{
		for (int i = 0, leng = jsonArray.length(); i < leng; i++) {
			
			// Only objects without a "type" field get giveTime. getDay never writes "type", so
			// every object it produces is stamped.
			if(!jsonArray.getJSONObject(i).has("type"))
			{
				jsonArray.getJSONObject(i).put("giveTime", type); 
			}
		}
		
		return jsonArray;
	}
	
	
	
	public JSONArray getDay(Iterator iter)
	{
		JSONArray js = new JSONArray();
		while (iter.hasNext())
		{
			JSONObject menuObject = new JSONObject();
			Map.Entry entrys = (Map.Entry) iter.next();
			String keys = entrys.getKey().toString();
			Object vals = entrys.getValue();
			Util.showSystemLog(entrys.toString());
			try {
				// Entries with a count of zero or less are left out. A non-numeric value throws
				// NumberFormatException, which this catch does not handle.
				int num = Integer.parseInt(String.valueOf(vals)) ;
				if(num>0)
				{
					// The map key is parsed as JSON, and MainActivity.priceKey chooses which price
					// field is read. If FoodId, FoodName, TypeId, TypeName or IsDiscount is
					// missing, this dish is dropped through the catch, while ContactId is
					// optional.
					JSONObject price = new JSONObject(keys);
					menuObject.put("FoodId", price.get("FoodId"));
					menuObject.put("dish_name", price.get("FoodName"));
					menuObject.put("dish_price", price.get(MainActivity.priceKey));
					menuObject.put("FoodTypeId", price.get("TypeId"));
					menuObject.put("dish_num", String.valueOf(vals));
					menuObject.put("dish_type", price.getString("TypeName"));
					
					if(price.has("ContactId"))
						menuObject.put("ContactId", price.getString("ContactId"));
					menuObject.put("isDiscount", price.getInt("IsDiscount"));
					js.put(menuObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return js;
	}
}
