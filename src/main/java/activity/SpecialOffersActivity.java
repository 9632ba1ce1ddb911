/*
 * Shows the offer messages stored in the local database as a paged, pull-to-refresh list, five
 * rows at a time. onCreate reads the first page through DBTools and then either builds the inner
 * adapter or shows an empty-state image. onRefresh reloads from offset zero and onLoadMore appends
 * the next page, each on a background task; both share startCursor with the delete handler.
 * Tapping a row marks it read in memory and in the database before opening the detail screen, and
 * a confirmed long press deletes the row, its cached picture and its adapter entry.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import tallaVel.cache.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import tools.DBTools;
import tools.MessageDialog;
import tools.TimeStampTool;

import widget.CircleImageView;

import xlistview.XListView;

//消息中心
public class SpecialOffersActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,XListView.IXListViewListener{
	
	private XListView message_center_act_listview;
	/**
	 * Page size for every paged query, and also the threshold below which pull-to-load is turned
	 * off, since a short first page means there is nothing more.
	 */
	public static final int PAGERNUM = 5;//限定每次从数据库中读取几条数据
	/**
	 * Offset of the last page requested. onLoadMore adds PAGERNUM before querying, onRefresh
	 * resets it to 0, and a delete steps it back by one so later pages do not skip a row.
	 */
	private int startCursor = 0;//读取数据的开始位置
	private ImageView message_center_act_prompt;
	private TextView message_center_act_title;
	private ImageLoader mImageLoader;//图片加载
	//数据库工具
	private DBTools db = new DBTools(this);
	private MessageCenterAdapter adapter;
	//比较时间当天的
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Reference time for the day labels, captured once in onCreate; rows drawn later still measure
	 * against the moment the screen was opened.
	 */
	private String currentTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_offers);
		message_center_act_title=(TextView) findViewById(R.id.message_center_act_title);
		message_center_act_listview=(XListView) findViewById(R.id.message_center_act_listview);
		message_center_act_prompt=(ImageView) findViewById(R.id.message_center_act_prompt);
		message_center_act_listview.setOnItemClickListener(this);
		message_center_act_listview.setOnItemLongClickListener(this);
		
		message_center_act_listview.setPullLoadEnable(true);
		message_center_act_listview.setXListViewListener(this);
		//比较当天时间格式化
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");   
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		currentTime = formatter.format(curDate);
		
		simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		message_center_act_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		db.open();
		List<Map<String,Object>> listItem = null;
		try {
			// Query errors are swallowed and listItem stays null, which falls through to the
			// empty-state branch below.
			listItem = DBTools.queryTimeAllDataPaging(PAGERNUM,startCursor);
		} catch (Exception e) {
		}finally{
			db.close();
		}
		if(listItem!=null&&listItem.size()>0){
			adapter=new MessageCenterAdapter(SpecialOffersActivity.this, listItem);
			message_center_act_listview.setAdapter(adapter);
			mImageLoader=new ImageLoader(SpecialOffersActivity.this, 1);
			// Example: a first page of 3 rows is fewer than 5, so there can be no second page and
			// pull-to-load is switched off.
			if(adapter.getCount()<PAGERNUM){
				message_center_act_listview.setPullLoadEnable(false);
			}else{
				message_center_act_listview.setPullLoadEnable(true);
			}
			settingMaDeng(1);
			//1--优惠
			MessageDialog.inforMessagDialog(SpecialOffersActivity.this,"1");
		}else{
			// With no rows the adapter and image loader are never created, and the list is hidden
			// behind the prompt image.
			message_center_act_prompt.setVisibility(View.VISIBLE);
			message_center_act_listview.setVisibility(View.GONE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> l_parent, View v, int position,
			long id) {

		HeaderViewListAdapter headerViewListAdapter=(HeaderViewListAdapter) l_parent.getAdapter();
		MessageCenterAdapter mAdp=(MessageCenterAdapter) headerViewListAdapter.getWrappedAdapter();
		// Header rows of the XListView shift positions, so they are subtracted; a click on a
		// header gives a negative index and is ignored.
		int index=position-headerViewListAdapter.getHeadersCount();
		if(index>=0){
			Map<String, Object> map=mAdp.getItem(index);//先取出数据再修改颜色
			// Sign is set in the shared row map so a later getView keeps the red dot hidden; the
			// dot on the clicked view is hidden at once.
			map.put("Sign", 1);
			v.findViewById(R.id.message_center_red_point).setVisibility(View.GONE);
			//把数据库中的改为为读取状态
			String messageId=(String) map.get("Id");
			try {
				db.open();
				DBTools.saveMessageReaded(messageId);
			} catch (Exception e) {
			}finally{
				db.close();
			}
			//再跳转到另一个界面
			Intent intent=new Intent(SpecialOffersActivity.this, MessageCenterAdapterShowActivity.class);
			intent.putExtra("map", (Serializable)map);
			startActivity(intent);
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// Assumes exactly one header row ahead of the data rows.
		final int index=position-1;//减去Header的位置
		if(index>=0){
			AlertDialog.Builder builder = new AlertDialog.Builder(SpecialOffersActivity.this);
			builder.setMessage("你确定要删除这条信息吗？")
			       .setCancelable(false)
			       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   String messageId=(String) adapter.getItem(index).get("Id");
			        	   try {
			        		   db.open();
				        	   DBTools.deleteOneData(messageId);
			        	   } catch (Exception e) {
			        	   }finally{
			        		   db.close();
			        	   }
			        	   // Must run before adapter.delete, because removePicture reads the row
			        	   // at the same index.
			        	   removePicture();//删除图片
			        	   adapter.delete(index);// 刷新adapter里的数据
			        	   // Rows after the deleted one move up by one in the database, so the
			        	   // offset moves back too. Example: after two pages startCursor is 5;
			        	   // deleting a row makes it 4, and the next load at 9 fetches the first
			        	   // row not yet shown.
			        	   startCursor--;
			           }
					private void removePicture() {
						Map<String, Object> map=adapter.getItem(index);
						if(map.containsKey("PictureUrl")){
							String pictureUrl=(String) map.get("PictureUrl");
							if(pictureUrl!=null&&pictureUrl.length()>0){
								String ids ="";
								try {
									// Takes the file name between the last slash and the last dot,
									// e.g. ".../pic/abc.png" gives "abc"; a URL without a dot
									// makes substring throw, which is caught.
									ids = pictureUrl.substring(pictureUrl.lastIndexOf("/")+1, pictureUrl.lastIndexOf("."));
								} catch (Exception e) {
								}
								// The cached copy is removed from external storage when it is
								// mounted, and then the same name under an absolute root path is
								// removed.
								boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
								if(sdCardExist){
									File sdDir = Environment.getExternalStorageDirectory();//获取跟目录  
									String sdPath=sdDir.toString()+"/com.urundc/files/"+ids;
									File sdCardFile = new File(sdPath);
									if(sdCardFile.exists()){
										sdCardFile.delete();
									}
								}
								String path="/com.urundc/files/"+ids;
								File file =new File(path);
								if(file.exists()){
									file.delete();
								}
							}
						}
					}
			       })
			       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
		// Returning true reports the long press as consumed.
		return true;
	}
	/**
	 * List adapter over the row maps read from the database; the activity replaces, appends or
	 * removes rows, and each change calls notifyDataSetChanged.
	 */
	class MessageCenterAdapter extends BaseAdapter{
		
		private Context mContext;
		private List<Map<String,Object>> listItems;
		public MessageCenterAdapter(Context mContext,List<Map<String,Object>> listItems){
			this.mContext=mContext;
			this.listItems=listItems;
		}
		@Override
		public int getCount() {
			return listItems==null?0:listItems.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return listItems==null?null:listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row view is inflated on every call; convertView is not reused.
			View view=View.inflate(mContext, R.layout.message_center_adp_xml, null);
			TextView message_center_title=(TextView) view.findViewById(R.id.message_center_title);
			TextView message_center_content=(TextView) view.findViewById(R.id.message_center_content);
			TextView message_center_time=(TextView) view.findViewById(R.id.message_center_time);
			ImageView message_center_red_point=(ImageView) view.findViewById(R.id.message_center_red_point);
			
			CircleImageView message_center_picture=(CircleImageView) view.findViewById(R.id.message_center_picture);
			Map<String, Object> map=listItems.get(position);
			message_center_title.setText((CharSequence)map.get("title"));
			message_center_content.setText((CharSequence)map.get("content"));
			String timetemp=(String) map.get("createTime");
			// createTime holds epoch milliseconds as a decimal string; a non-numeric value throws
			// NumberFormatException here.
			long time =Long.parseLong(timetemp);
			
			setTimeShow(message_center_time, time);
			String pictureUrl=(String) map.get("PictureUrl");
			if(pictureUrl!=null&&!("".equals(pictureUrl))&&pictureUrl.length()>0){
				String id="";
				try {
					id = pictureUrl.substring(pictureUrl.lastIndexOf("/")+1, pictureUrl.lastIndexOf("."));
				} catch (Exception e) {
				}
				mImageLoader.DisplayImage(pictureUrl,id,message_center_picture,false);//加载网络图片
			}
			if(map.containsKey("Sign")){
				int sign=(Integer) map.get("Sign");
				// The dot is only ever made visible here; rows with Sign 1 or without the key keep
				// the layout's default.
				if(sign==0){//0是未读，1是读取
					message_center_red_point.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}

		/**
		 * day counts calendar days, not whole 24-hour spans. If it is now 10:00 and a message was
		 * sent yesterday at 23:00, day is 1 and the label reads 昨天. Both times
		 * are cut to the minute first, and a parse failure leaves the text empty.
		 */
		private void setTimeShow(TextView message_center_time, long time) {
			
			try {
				Date now=simpleDateFormat.parse(currentTime);
				String timess=TimeStampTool.getDateToString(time);
				Date date=simpleDateFormat.parse(timess);
				
				SimpleDateFormat dayFormat=new SimpleDateFormat("yyyy-MM-dd");
				long l= now.getTime()-date.getTime(); 
				// Each side is truncated to midnight before subtracting, so the difference counts
				// calendar days.
				long dayDiff=dayFormat.parse(dayFormat.format(now)).getTime()-dayFormat.parse(dayFormat.format(date)).getTime();
		        // Rounding instead of integer division absorbs days that are not exactly 24 hours
		        // long, e.g. a 23-hour day still gives 1.
		        long day=Math.round(dayDiff/(24*60*60*1000.0)); 
		        long hour=(l/(60*60*1000)-day*24); 
		        long min=((l/(60*1000))-day*24*60-hour*60); 
				if(day==0){//一天之内
					message_center_time.setText("今天"+" "+TimeStampTool.getHM(time));
				}else if(day==1){
					message_center_time.setText("昨天"+" "+TimeStampTool.getHM(time));
				}else if(day==2){
					message_center_time.setText("前天"+" "+TimeStampTool.getHM(time));
				}else{
					// Messages three or more days old fall back to a month-day-hour-minute label.
					message_center_time.setText(TimeStampTool.getMDHM(time));
				}
			} catch (ParseException e) {
			}
		}
		
		public void setData(List<Map<String,Object>> listStr) {
	    	this.listItems = listStr;
	        this.notifyDataSetChanged();
	    }
		public void addData(List<Map<String, Object>> listStr) {
			
			if(listItems==null){
				listItems=new ArrayList<Map<String,Object>>();
			}
			listItems.addAll(listStr);
			this.notifyDataSetChanged();
		}
		public void delete(int index){
			if(listItems==null){
				listItems.size();
			}
			// Removes the row in memory only; the caller has already deleted it from the database.
			listItems.remove(index);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onRefresh(){
		
        new AsyncTask<Void,Void,List<Map<String,Object>>>(){
			@Override
			protected List<Map<String, Object>> doInBackground(Void... params) {
				// Refresh always restarts paging at the first page.
				startCursor=0;
				
				List<Map<String,Object>> list = null;
				try {
					db.open();
					list = DBTools.queryTimeAllDataPaging(PAGERNUM,startCursor);
				} catch (Exception e) {
				}finally{
					db.close();
				}
				return list;
			}
	      	@Override
	      	protected void onPostExecute(List<Map<String, Object>> result) {
	        	if(result!=null&&result.size()>0){
	        		// An empty or failed refresh leaves the current rows on screen.
	        		adapter.setData(result);
	      		}
	        	// Called on every path so the pull header stops spinning.
	        	onLoad();
	      	}
      	}.execute();
	}
	@Override
	public void onLoadMore() {
        new AsyncTask<Void,Void,List<Map<String,Object>>>(){
			@Override
			protected List<Map<String, Object>> doInBackground(Void... params) {
				// Moves to the next page before querying; on an empty result the offset stays
				// advanced.
				startCursor+=PAGERNUM;
				List<Map<String,Object>> list = null;
				try {
					db.open();
					list = DBTools.queryTimeAllDataPaging(PAGERNUM,startCursor);
				} catch (Exception e) {
				}finally{
					db.close();
				}
				return list;
			}
	      	@Override
	      	protected void onPostExecute(List<Map<String, Object>> result) {
	        	// No rows means the end of the data, which is reported with a toast instead of
	        	// adding anything.
	        	if(result!=null&&!("null").equals(result)&&result.size()>0){
	        		adapter.addData(result);
	        		onLoad();
	      		}else{
	      			Toast.makeText(SpecialOffersActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
	      			onLoad();
	      		}
	        	
	      	}
      	}.execute();
	}
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Ends both the refresh and load-more animations, whichever was active, and stamps the
		// header with the current time.
		message_center_act_listview.stopRefresh();
		message_center_act_listview.stopLoadMore();
		SimpleDateFormat  df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time=df.format(new Date());
		message_center_act_listview.setRefreshTime(time);
	}
	//生命周期方法
	@Override
    protected void onStart(){
    	super.onStart();
    	// onStart and onStop bracket the visible lifetime with an open and a close, on top of the
    	// open and close pair around each query.
    	db.open();
    }
    @Override
    protected void onStop(){
    	super.onStop();
    	db.close();
    }
}
