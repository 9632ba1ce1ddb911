/*
 * Shows a pull-to-refresh list of saved items. A swipe calls getNewsList with hotwordid, which
 * starts an HTTP GET through AsyncRunner. When the request stage runs, the listener posts arg1 1
 * to handler. handler then builds a CollectionListAdapter from newListja and stops the refresh
 * spinner. Tapping the back layout closes the screen.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.UrunApp;

import org.json.JSONArray;
import org.json.JSONException;

public class CollectionList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ListView listView;
	private CollectionListAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Blocks overlapping refreshes. It is set on the first swipe and cleared by the delayed task.
	 */
	private boolean isRefresh = false;
	String hotwordid;
	JSONArray newListja;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collectionlist);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh()
			{
				if(!isRefresh)
				{
					isRefresh = true;
					getNewsList(hotwordid);
					// Five seconds after a swipe, the spinner is hidden and isRefresh is cleared
					// whether or not the request has finished. Another swipe can then start a new
					// request.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run()
						{
							swipeRefreshLayout.setRefreshing(false);
							isRefresh = false;
						};
					}, 5000);
				}
			}
		});
		
		listView = (ListView) findViewById(R.id.collectionlist_view);
		init();
	}
	
	private void init(){
		UrunApp.getInstance().addActivity(this);
		((TextView)findViewById(cn.smssdk.R.id.tv_title)).setText("收藏夹");
		LinearLayout returnImg = (LinearLayout)findViewById(R.id.ll_return_img);
		returnImg.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view)
	{
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{

	}

	public void getNewsList(String wordid)
	{
		Bundle bundle = new Bundle();
		bundle.putString("topicid", wordid);
		// The spinner shows at once. It is hidden by handler on success, by onRequestError on
		// failure, or by the five-second timer.
		swipeRefreshLayout.setRefreshing(true);
		AsyncRunner.HttpGet(new BaseRequestListener(){
			@Override
			public void onReading()
			{
				super.onReading();
			}
			@Override
			public void onRequesting() throws RequestError, JSONException
			{
				super.onRequesting();
				// Hands control to handler with arg1 1, so the adapter is rebuilt on the main
				// thread and not inside this callback.
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onRequestError(RequestError e)
			{
				swipeRefreshLayout.setRefreshing(false);
				super.onRequestError(e);
			}
		});
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.arg1)
			{
			case 1:
					// A new adapter is built on each success. CollectionListAdapter turns a null
					// array into an empty one, so the list then shows no rows.
					adapter = new CollectionListAdapter(newListja, CollectionList.this);
					listView.setAdapter(adapter);
					swipeRefreshLayout.setRefreshing(false);
					break;
			}
		}
	};
}
