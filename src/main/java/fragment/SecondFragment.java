/*
 * Lists the logged-in customer's order history page by page in a pull-to-refresh XListView, and
 * shows a login prompt instead when the stored login state says the user is not logged in. Every
 * request goes through getMenuHistory, which fetches ten rows in the background and posts the
 * reply to handler. The field type tells handler whether to build a new adapter (1), replace its
 * rows (2, refresh) or append to them (3, load more). setViewShow, onRefresh and onLoadMore set
 * pageIndex and type just before each request. The boolean onRefresh is false while a request
 * runs, so new pulls are ignored until a reply or a failure arrives.
 */
package fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.fragment.adapter.SecondFragmentAdapter;
import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;

import http.ApiConfig;
import http.BaseHttp;

import java.text.SimpleDateFormat;
import java.util.Date;

import login.activity.LoginAct;
import login.userInfo.UserLocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.HttpGetMessage;

import xlistview.XListView;

public class SecondFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener
{
	private LinearLayout second_fragment_gone1, second_fragment_gone2;
	private Button second_fragment_login;
	private XListView second_fragment_listview;
	private SecondFragmentAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * Holds the rows of the latest page only; the adapter keeps the rows built up so far.
	 */
	private JSONArray array = new JSONArray();
	/**
	 * Last page requested, counted from 1.
	 */
	private int pageIndex = 1;
	private int type = 1;
	/**
	 * True when no request is running; it gates onRefresh and onLoadMore.
	 */
	private boolean onRefresh = true;
	private ImageView iv_menu;
	private TextView tv_menu;

	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage( Message msg )
		{

			switch ( msg.what )
			{
				case 1 :
					// The guard is cleared before anything else, so a later pull still works when
					// this reply is an error.
					onRefresh = true;
					JSONObject jsonObj = (JSONObject)msg.obj;
					try
					{
						if ( jsonObj.getInt( "StatusCode" ) == 200 )
						{
							String objStr = msg.obj.toString();
							JSONObject obj;
							obj = new JSONObject( objStr );
							array = obj.getJSONArray( "Data" );
							// An empty page shows the all-loaded toast and leaves the list as it
							// is.
							if ( array != null && array.length() > 0 )
							{
								// 第一次加载
								if ( type == 1 || adapter == null )
								{
									// Type 1, or the first rows to arrive, create the adapter.
									// Types 2 and 3 use the one created here.
									adapter = new SecondFragmentAdapter(
											getActivity(), array );
									second_fragment_listview
											.setAdapter( adapter );
								}
								// 刷新
								else if ( type == 2 )
								{
									adapter.setData( array );
									onLoad();
								}
								// 加载更多
								else
								{
									// Load more appends each new row, so page 2 of ten rows makes
									// a list of twenty, and then refreshes the list once.
									int len = array.length();
									for( int i = 0; i < len; i++ )
									{
										adapter.addData( array.getJSONObject( i ) );
									}
									adapter.notifyDataSetChanged();
									onLoad();
								}
							}
							else
							{
								Toast.makeText( getActivity(), "已加载完全部数据",
										Toast.LENGTH_SHORT ).show();
							}
						}
						else
						{
							Toast.makeText( getActivity(),
									jsonObj.getString( "Message" ),
									Toast.LENGTH_LONG ).show();
						}
					}
					catch ( JSONException e )
					{
						e.printStackTrace();
					}
					break;
			}
		}
	};

	public SecondFragment()
	{

	}

	public SecondFragment( ImageView iv, TextView tv )
	{
		this.iv_menu = iv;
		this.tv_menu = tv;
	}

	@Override
	public View onCreateView( LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.second_fragment_xml, container,
				false );
		init( view );
		return view;
	}

	/**
	 * Becoming visible both sets up the views and reloads the first page.
	 */
	@Override
	public void onVisible()
	{
		setViewShow( true );
		super.onVisible();
	}

	/**
	 * When the fragment is already the visible page, only the login-dependent views are set up
	 * here and no request is made.
	 */
	@Override
	public void onStart()
	{
		if ( getUserVisibleHint() )
			setViewShow( false );
		super.onStart();
	}

	private void setViewShow( boolean needLoad )
	{
		// A missing isLoginSuccess value reads as "1", so the login prompt shows until another
		// value is stored.
		int loginState = Integer.valueOf( UserLocalInfo
				.getLoginState( getActivity() ).getString( "isLoginSuccess",
						"1" ) );
		if ( loginState == 1 ) // 未登录
		{
			second_fragment_gone1.setVisibility( View.GONE );
			second_fragment_gone2.setVisibility( View.VISIBLE );
			second_fragment_login.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					startActivity( new Intent( getActivity(), LoginAct.class ) );
				}
			} );
		}
		else
		{
			second_fragment_gone1.setVisibility( View.VISIBLE );
			second_fragment_gone2.setVisibility( View.GONE );
			second_fragment_listview.setOnItemClickListener( this );
			second_fragment_listview.setPullLoadEnable( true );
			second_fragment_listview.setXListViewListener( this );
			// Only a logged-in user gets the listeners attached and, when needLoad is true, a
			// request for the first page; without a network a toast is shown instead.
			if ( needLoad )
			{
				if ( isNetworkConnected( getActivity() ) )
				{
					pageIndex = 1;
					type = 1;
					getMenuHistory( 1 );
				}
				else
				{
					toastShow();
				}
			}
		}
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position,
			long id )
	{
		// XListView wraps the adapter with header views, so position counts them. With one header,
		// position 1 is row 0, and a tap on the header gives a negative index and is ignored.
		HeaderViewListAdapter headAdapter = (HeaderViewListAdapter)parent
				.getAdapter();
		int index = position - headAdapter.getHeadersCount();
		if ( index >= 0 )
		{
			JSONObject obj = adapter.getItem( index );
			try
			{
				// Opens that order's details using its OrderNum and OrderId.
				HttpGetMessage.getOrderDetails( getActivity(),
						obj.getString( "OrderNum" ), 1,
						obj.getString( "OrderId" ) );
			}
			catch ( JSONException e )
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh()
	{
		// A pull while a request runs is ignored. Otherwise page 1 is fetched with type 2, and
		// onLoad retracts the header at once instead of waiting for the reply.
		if ( isNetworkConnected( getActivity() ) )
		{
			if ( onRefresh )
			{
				pageIndex = 1;
				type = 2;
				getMenuHistory( 1 );
				onLoad();
			}
		}
		else
		{
			toastShow();
			onLoad();
		}
	}

	@Override
	public void onLoadMore()
	{
		if ( isNetworkConnected( getActivity() ) )
		{
			if ( onRefresh )
			{
				if ( array != null && array.length() > 0 )
				{
					// handler replaces array with the next page, so the old page is not kept.
					array = null;
				}
				// The page number goes up before the request, so after the first page this asks
				// for page 2.
				pageIndex += 1;
				type = 3;
				getMenuHistory( pageIndex );
				onLoad();
			}
		}
		else
		{
			toastShow();
			onLoad();
		}
	}

	@SuppressLint ( "SimpleDateFormat" )
	@SuppressWarnings ( "deprecation" )
	private void onLoad()
	{
		// Stops whichever indicator is running, refresh or load-more, and stamps the header with
		// the current time in SimpleDateFormat's default locale pattern.
		second_fragment_listview.stopRefresh();
		second_fragment_listview.stopLoadMore();

		SimpleDateFormat df = new SimpleDateFormat();
		String time = df.format( new Date() );
		second_fragment_listview.setRefreshTime( time );
	}

	private void getMenuHistory( final int page )
	{
		AsyncRunner.HttpGet( new BaseRequestListener()
		{

			@Override
			public void onReading()
			{
				super.onReading();
				// Blocks refresh and load-more until handler or onFailure sets the flag back to
				// true.
				onRefresh = false;
				dialog = new ProgressDialog( getActivity() );
				dialog.setMessage( "努力加载中..." );
				dialog.setOnKeyListener( keyListener );
				dialog.setCanceledOnTouchOutside( false );
				dialog.show();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException
			{
				super.onRequesting();
				String customerId = UserLocalInfo
						.getJsonUserLocalInfo( getActivity() ).optString(
								"CustomerId" );
				Bundle bundle = new Bundle();
				bundle.putString( "CustomerId", customerId );
				bundle.putInt( "PageIndex", page );
				// Each page holds ten rows.
				bundle.putInt( "PageSize", 10 );
				JSONObject obj = BaseHttp.companyGroupHttp(
						ApiConfig.get_menu_history, bundle );
				handler.sendMessage( handler.obtainMessage( 1, obj ) );
				dialog.dismiss();
			}

			@Override
			public void onRequestError( RequestError e )
			{
				super.onRequestError( e );
			}

			@Override
			public void onFailure()
			{
				super.onFailure();
				onRefresh = true;
				dialog.dismiss();
				Toast.makeText( getActivity(), "获取服务器数据失败,请检查网络!",
						Toast.LENGTH_SHORT ).show();
			}
		} );
	}

	private void init( View view )
	{
		second_fragment_gone1 = (LinearLayout)view
				.findViewById( R.id.second_fragment_gone1 );
		second_fragment_gone2 = (LinearLayout)view
				.findViewById( R.id.second_fragment_gone2 );
		second_fragment_login = (Button)view
				.findViewById( R.id.second_fragment_login );
		second_fragment_listview = (XListView)view
				.findViewById( R.id.second_fragment_listview );
	}

	/**
	 * Consumes back-key events with a repeat count of 0, so the back key does not cancel the
	 * loading dialog; other keys pass through.
	 */
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
	{

		@Override
		public boolean onKey( DialogInterface dialog, int keyCode,
				KeyEvent event )
		{
			if ( keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0 )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	};

	/**
	 * Returns true only when a context is given and the active network reports itself available.
	 * With no active network it returns false.
	 */
	public boolean isNetworkConnected( Context context )
	{
		if ( context != null )
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager)context
					.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if ( mNetworkInfo != null )
			{
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	private void toastShow()
	{
		Toast.makeText( getActivity(), "当前没有网络~请连上网络",
				Toast.LENGTH_SHORT ).show();
	}
}
