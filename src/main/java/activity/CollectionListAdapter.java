/*
 * A list adapter that shows one row per element of a JSON array, with title, group name and time.
 * getView reads the element at the row's position, shortens the title with changeTitle and formats
 * the time field as a date. getItem and getItemId return fixed values.
 */
package activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class CollectionListAdapter extends BaseAdapter
{
	private  LayoutInflater mInflater;
	private JSONArray jsonarray = new JSONArray();
	public CollectionListAdapter(JSONArray journal, Context context)
	{
		jsonarray = journal == null ? new JSONArray() : journal;
		mInflater = LayoutInflater.from(context);
		
	}

	public int getCount()
	{
		return jsonarray.length();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ClassfyListHolder holder;
		if(convertView == null)
		{
			holder = new ClassfyListHolder();
			convertView.setTag(holder);
		}else{
			holder = (ClassfyListHolder)convertView.getTag();
		}
		JSONObject jo = new JSONObject();
		try
		{
			jo = (JSONObject)jsonarray.get(position);
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
			// time is read as a wrapped number. The first six and last two characters are dropped,
			// and the rest is parsed as epoch milliseconds. For example, "/Date(1234)/" has 12
			// characters and gives substring(6, 10) = "1234". A non-numeric middle throws
			// NumberFormatException, which is not caught here.
			String d = jo.getString("time").substring(6, jo.getString("time").length()-2);
			Date date = new Date(Long.parseLong(d));      
			
			holder.itemTitle.setText(changeTitle(jo.getString("title")));
			holder.itemAuthor.setText(jo.getString("groupName"));
			holder.itemTime.setText(format.format(date));
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return convertView;
	}
	
	public class ClassfyListHolder{
		public TextView itemTitle;
		public TextView itemAuthor;
		public TextView itemTime;
	}
	
	private String changeTitle(String title){
		String newTitle = title;
		// Titles longer than 18 characters keep their first 18 and get "..." added, so a
		// 20-character title becomes 21 characters. Titles of 18 or fewer characters come back
		// unchanged.
		if(title.length() > 18){
			newTitle = title.substring(0, 18);
			newTitle = newTitle + "...";
		}
		return newTitle;
	}
}
