/*
 * Fills a list with order rows from a JSON array: each row shows its order number, or a status
 * text chosen by comparing its giveTime with the current time, plus the item name, price total and
 * count. Tapping a row sends an HTTP GET with that row's orderNum, then either shows a failure
 * toast or opens Foot_task with the returned JSON and QueryActivity.times. Row views are recycled
 * through a HolderView kept in each view's tag.
 */
package com.evrolix.urundc.query;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.MyToast;
import core.UrunApp;

import http.ApiConfig;
import http.BaseHttp;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryAdapter extends BaseAdapter {
	Context context;
	/**
	 * Order rows, one JSON object per list position; its length is the row count.
	 */
	JSONArray jsonObject;
	/**
	 * Row of the latest getView call, overwritten on every call, so the click handler reads its
	 * row again by pos instead of using this field.
	 */
	JSONObject jObject;
	
	public QueryAdapter(JSONArray jsonObject,Context context)
	{
		this.jsonObject=jsonObject;
		this.context=context;
	}
	/**
	 * Copied once from QueryActivity.da when the adapter is created; later changes to that static
	 * are not seen here.
	 */
	String dateText=QueryActivity.da;
	@Override
	public int getCount() {
		return jsonObject.length();
	}

	@Override
	public Object getItem(int arg0) {
		JSONObject jObject1 = null;
		try {
			// A position outside the array throws here; the exception is swallowed, so null is
			// returned.
			jObject1 = jsonObject.getJSONObject(arg0);
		} catch (JSONException e) {
		}
		return jObject1;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View view=convertView;
		try {
			jObject=jsonObject.getJSONObject(pos);
			HolderView holder;
			// A null convertView means there is no row to recycle, so a fresh one is inflated with
			// a new HolderView as its tag; otherwise the holder stored earlier is reused.
			if(convertView==null)
			{
				view =LayoutInflater.from(context).inflate(R.layout.listview_item2, null);
				holder =new HolderView(view);
				view.setTag(holder);
			}else
			{	
				holder =(HolderView) view.getTag();
			}
			// Gathers every row's orderNum; a row without that key throws and ends the whole
			// getView through the outer catch.
			List<String> list=new ArrayList<String>();
			for (int i = 0; i < jsonObject.length(); i++) {
				JSONObject jsonObject1=jsonObject.getJSONObject(i);
				list.add(jsonObject1.getString("orderNum"));
				}
			list=removelist(list);
			
			// Written first so the order number remains when the time comparison below finds both
			// times equal.
			holder.getTask_task().setText(jObject.getString("orderNum"));
			if(list.contains(jObject.getString("orderNum")))	{
				holder.getTe_caiping().setText(jObject.getString("footName").toString());
				if(!jObject.getString("count").equals("1"))
				{
					DecimalFormat df=new DecimalFormat("###0.00");
					double pirce = jObject.getDouble("pirce");
					// For example, pirce 12.5 with count 3 gives 37.5, shown as "37.50", and 0.5
					// shows as "0.50".
					double sum=pirce*jObject.getInt("count");
					
					holder.getTe_jiake().setText(df.format(sum)+"");
				}else{
					
					holder.getTe_jiake().setText(jObject.getString("price"));
				}
				holder.getTe_shuliang().setText(jObject.getString("count").toString());
			}
			// giveTime must be a four-digit year, month and day, then 24-hour time with seconds;
			// anything else takes the ParseException path.
			SimpleDateFormat  df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Calendar c1=Calendar.getInstance();  
	        Calendar c2=Calendar.getInstance();  
	        Date d = new Date();  
			// If giveTime does not parse, c1 is set to c2, so they compare equal and the order number stays.
			try {
				
				c1.setTime(df.parse(jObject.getString("giveTime")));
				c2.setTime(d);
			} catch (ParseException e) {
				
				System.err.println("格式不正确");
				c1=c2;
			}
			// A delivery time in the past marks the order as done
			int re=c1.compareTo(c2);
			if(re<0){
				
						holder.getTask_task().setText("已完成");
			}
			else if(re>0){
		
						holder.getTask_task().setText("未完成");
				
			}
			
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					AsyncRunner.HttpGet(new BaseRequestListener(){
									@Override
									public void onReading() {
										super.onReading();
									}
									@Override
									public void onRequesting() throws RequestError, JSONException {
										super.onRequesting();
										Bundle params = new Bundle();
										params.putString("orderNum", jsonObject.getJSONObject(pos).getString("orderNum"));
										// The URL is the stored "ip" value, empty when unset,
										// followed by ApiConfig.orderBy, with orderNum added as a
										// parameter.
										JSONObject json = BaseHttp.httpGet(BaseHttp.build_api(UrunApp.ipandport.getString("ip", "")+ApiConfig.orderBy,params));
										String b= json.getString("json");
										// The reply's "json" field is read as a string; one fixed
										// text means no data, and any other value goes to
										// Foot_task unparsed.
										if(b.equals("没有相关数据")){
											MyToast.showToast(context, "获取数据失败！", Toast.LENGTH_SHORT);
										}
										else{
											Intent intent=new Intent(context, Foot_task.class);
											intent.putExtra("json", b);
											intent.putExtra("time", QueryActivity.times);
											context.startActivity(intent);	
										}
										
									}
									@Override
									public void onRequestError(RequestError e) {
										super.onRequestError(e);
									}
								});
					
				}
			});
		} catch (JSONException e) {
			
			// A missing key or bad row ends here: the trace is printed and the view is returned as
			// filled so far.
			e.printStackTrace();
		}
		return view;
	}
	// Drops duplicate entries from the list in place
	public List<String> removelist(List<String> list)
    {
        // HashSet keeps no order, so the entries come back in no defined order.
        HashSet<String> h = new HashSet<String>(list);
        list.clear();
        list.addAll(h);
        return list;
    }
	/**
	 * Caches the row's TextViews: each getter looks its view up by id on first use and keeps it,
	 * and a setter replaces the cached view.
	 */
	class HolderView{
		private View view;
		private TextView task_task,te_task,te_caiping,te_shuliang,te_jiake;
		public TextView getTask_task() {
			if(task_task==null){
    			task_task=(TextView) view.findViewById(R.id.task_task);
    		}
			return task_task;
		}
		public void setTask_task(TextView task_task) {
			this.task_task = task_task;
		}
		public TextView getTe_task() {
			if(te_task==null){
				te_task=(TextView) view.findViewById(R.id.te_task);
			}
			return te_task;
		}
		public void setTe_task(TextView te_task) {
			this.te_task = te_task;
		}
		public HolderView(View view) {
			this.view=view;
		}
		public TextView getTe_caiping() {
			if(te_caiping==null)
			{
				te_caiping=(TextView) view.findViewById(R.id.te_caiping);
			}
			return te_caiping;
		}
		public void setTe_caiping(TextView te_caiping) {
			this.te_caiping = te_caiping;
		}
		public TextView getTe_shuliang() {
			if(te_shuliang==null)
			{
				te_shuliang =(TextView) view.findViewById(R.id.te_shuliang);
			}
			return te_shuliang;
		}
		public void setTe_shuliang(TextView te_shuliang) {
			this.te_shuliang = te_shuliang;
		}
		public TextView getTe_jiake() {
			if(te_jiake==null)
			{
				te_jiake =(TextView) view.findViewById(R.id.te_jiake);
			}
			return te_jiake;
		}
		public void setTe_jiake(TextView te_jiake) {
			this.te_jiake = te_jiake;
		}
	}
}
