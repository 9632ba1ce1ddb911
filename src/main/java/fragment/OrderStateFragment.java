/*
 * Shows the progress of one order as a row of step icons and, while it is being delivered, a map.
 * onCreateView reads the saved order-details JSON from the OrderDetails preferences, keeps the
 * first row of its Data array in dataObj and picks a layout from its State code through
 * setStatePicture. For state 3 it asks for the courier's position in the background, and the reply
 * goes through handler, which parses it and calls gaoDeMapShow to draw the markers. stateThree
 * builds on stateTwo, so each later step repeats the highlighting of the earlier ones. The MapView
 * works only because the fragment forwards its lifecycle callbacks to it.
 */
package fragment;

import activity.VegetableAppriseActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import clock.activity.ClockAct;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;

import http.ApiConfig;
import http.BaseHttp;

import login.userInfo.UserLocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStateFragment extends Fragment
{
	/**
	 * Each step has a plain icon and a counterpart whose name ends in 2. A step is shown as
	 * reached by hiding the first icon and showing the second.
	 */
	private ImageView order_state_frg_pay_success, order_state_frg_cooking,
			order_state_frg_transport, order_state_frg_run,
			order_state_frg_good, order_state_frg_pay_success2,
			order_state_frg_cooking2, order_state_frg_transport2,
			order_state_frg_run2, order_state_frg_good2, order_state_frg_picture,
			order_state_frg_picture2;
	private TextView order_state_frg_pay_text, order_state_frg_transport_text,
			order_state_frg_finish, order_state_frg_state, order_state_frg_warm,
			 order_state_frg_error;
	private Button order_state_frg_button;
	private LinearLayout order_state_frg_linear, order_state_two;
	private ProgressDialog dialog;
	private Marker marker;
	private AMap aMap;
	/**
	 * First row of the saved order's Data array, or null if the preferences hold no order that
	 * parses. setStatus, setStatePicture and gaoDeMapShow all read from it.
	 */
	private JSONObject dataObj;
	private MapView mapView;

	/**
	 * Runs on the looper of the thread that built the fragment and receives, as message 1, the
	 * courier-location reply that getSenderLocation posts.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch ( msg.what )
			{
				case 1 :
					String objStr = msg.obj.toString();
					JSONObject obj;
					try
					{
						obj = new JSONObject( objStr );
						int statecode = obj.getInt( "StatusCode" );
						if ( statecode == 200 )
						{
							JSONObject objData = obj.getJSONObject( "Data" );
							String latStr = objData.getString( "Lat" );
							String longStr = objData.getString( "Long" );
							// The server may send the text "null" in place of a coordinate. In
							// that case the map is shown with 0,0, which gaoDeMapShow skips, so
							// only the order's own marker appears.
							if ( latStr != null && longStr != null
									&& !latStr.equals( "null" )
									&& !longStr.equals( "null" ) )
							{
								double Lat = Double.parseDouble( latStr );
								double Long = Double.parseDouble( longStr );
								gaoDeMapShow( Lat, Long );
							}
							else
							{
								gaoDeMapShow( 0d, 0d );
							}
						}
						else
						{
							Toast.makeText( getActivity(),
									obj.getString( "Message" ),
									Toast.LENGTH_LONG ).show();
						}
					}
					catch ( JSONException e )
					{
						e.printStackTrace();
					}
					catch ( Exception e )
					{
						Toast.makeText( getActivity(), e.toString(),
								Toast.LENGTH_LONG ).show();
					}
					break;
			}
		}
	};

	@Override
	public View onCreateView( LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.order_state_frg_xml, container,
				false );
		SharedPreferences sp = getActivity().getSharedPreferences(
				"OrderDetails", Context.MODE_PRIVATE );
		String objStr = sp.getString( "OrderDetails", "" );// 订单详情，便于获取订单状态
		JSONObject obj = null;
		// With no stored details the string is empty, parsing fails and obj stays null. setStatus
		// then catches the errors that follow and leaves the inflated layout as it is.
		try
		{
			obj = new JSONObject( objStr );
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}
		init( view );

		// Must come after init, which finds mapView, and before any map use, so that the MapView
		// receives the saved state.
		mapView.onCreate( savedInstanceState );
		setStatus( obj );
		return view;
	}

	/**
	 * Parsing and display are guarded separately. An exception in either is printed, and that step
	 * changes nothing on screen.
	 */
	private void setStatus( JSONObject obj )
	{
		try
		{
			JSONArray array = (JSONArray)obj.get( "Data" );
			dataObj = (JSONObject)array.get( 0 );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		try
		{
			int state = dataObj.getInt( "State" );
			setStatePicture( state );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * States outside 2 to 5 change nothing. State 2 highlights the payment step and makes the
	 * button open ClockAct. State 3 changes the layout only once the courier location arrives.
	 * States 4 and 5 both start from stateThree.
	 */
	private void setStatePicture( int state )
	{
		if ( state == 2 ) // 未配送
		{
			stateTwo();
			order_state_frg_button.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					startActivity( new Intent( getActivity(),
							ClockAct.class ) );
				}
			} );
		}
		else if ( state == 3 ) // 配送中
		{
			getSenderLocation();
		}
		else if ( state == 4 ) // 完成
		{
			// The completed state also marks the last two steps, swaps the picture and switches
			// the texts and button to the feedback prompt.
			stateThree();
			order_state_frg_linear.setVisibility( View.VISIBLE );
			order_state_frg_linear
					.setBackgroundResource( R.drawable.order_details_pop_right );
			order_state_frg_run.setVisibility( View.GONE );
			order_state_frg_run2.setVisibility( View.VISIBLE );
			order_state_frg_good.setVisibility( View.GONE );
			order_state_frg_good2.setVisibility( View.VISIBLE );
			order_state_frg_finish.setTextColor( Color.parseColor( "#5FBF0F" ) );
			order_state_frg_picture.setVisibility( View.GONE );
			order_state_frg_picture2.setVisibility( View.VISIBLE );
			order_state_frg_state.setText( "完成订单" );
			order_state_frg_warm.setText( "亲,期待您的意见反馈" );
			order_state_frg_button.setText( "订单评价" );
			try
			{
				// With CommentState 0 the button opens VegetableAppriseActivity. Any other value
				// hides both the prompt and the button.
				int commentState = dataObj.getInt( "CommentState" );
				if ( commentState == 0 )
				{
					order_state_frg_button
							.setOnClickListener( new View.OnClickListener()
							{
								@Override
								public void onClick( View v )
								{
									startActivity( new Intent( getActivity(),
											VegetableAppriseActivity.class ) );
								}
							} );
				}
				else
				{
					order_state_frg_warm.setVisibility( View.GONE );
					order_state_frg_button.setVisibility( View.GONE );
				}
			}
			catch ( JSONException e )
			{
				e.printStackTrace();
			}
		}
		else if ( state == 5 ) // 退款
		{
			stateThree();
			// A refund hides the step row and the map and shows only the error text.
			order_state_two.setVisibility( View.GONE );
			mapView.setVisibility( View.GONE );
			order_state_frg_error.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * Called from handler once the courier position arrives. The courier marker is added only when
	 * both coordinates are non-zero, so a 0,0 from a "null" reply is skipped. The order's own Lat
	 * and Long from dataObj are added afterwards. Because each addPosion moves the camera, the
	 * camera ends on the order's position when both markers exist.
	 */
	private void gaoDeMapShow( double lat, double lon )
	{
		order_state_two.setVisibility( View.GONE );
		mapView.setVisibility( View.VISIBLE );
		order_state_frg_linear.setVisibility( View.VISIBLE );
		order_state_frg_linear
				.setBackgroundResource( R.drawable.order_details_pop_center );
		stateThree();
		initMap();
		if ( lon != 0 && lat != 0 )
		{
			addPosion( lat, lon, true );
		}
		try
		{
			String longStr = dataObj.getString( "Long" );
			String latStr = dataObj.getString( "Lat" );
			if ( longStr != null && latStr != null && !longStr.equals( "null" )
					&& !latStr.equals( "null" ) )
			{
				double latitude = Double.parseDouble( latStr );
				double longitude = Double.parseDouble( longStr );
				addPosion( latitude, longitude, false );
			}
		}
		catch ( JSONException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Marks payment as reached: swaps the payment icon for its counterpart and colours its label
	 * #5FBF0F.
	 */
	private void stateTwo()
	{
		order_state_frg_linear.setVisibility( View.VISIBLE );
		order_state_frg_pay_success.setVisibility( View.GONE );
		order_state_frg_pay_success2.setVisibility( View.VISIBLE );
		order_state_frg_pay_text.setTextColor( Color.parseColor( "#5FBF0F" ) );
	}

	/**
	 * Calls stateTwo first, then marks the cooking and transport steps the same way and sets the
	 * centre pop-up background. State 4 replaces that background afterwards.
	 */
	private void stateThree()
	{
		stateTwo();
		order_state_frg_linear.setVisibility( View.VISIBLE );
		order_state_frg_linear
				.setBackgroundResource( R.drawable.order_details_pop_center );
		order_state_frg_cooking.setVisibility( View.GONE );
		order_state_frg_cooking2.setVisibility( View.VISIBLE );
		order_state_frg_transport.setVisibility( View.GONE );
		order_state_frg_transport2.setVisibility( View.VISIBLE );
		order_state_frg_transport_text.setTextColor( Color
				.parseColor( "#5FBF0F" ) );
	}

	/**
	 * Fetches the AMap only once and reuses it for every marker and camera move.
	 */
	private void initMap()
	{
		if ( aMap == null )
		{
			aMap = mapView.getMap();
		}
	}

	/**
	 * The MapView needs each lifecycle call passed on to it. Here and in onPause, onDestroy and
	 * onSaveInstanceState the call is forwarded after the fragment's own handling.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		mapView.onSaveInstanceState( outState );
	}

	/**
	 * Adds a draggable marker and opens its info window. The courier icon is used when
	 * isUrunLocation is true, icon_gcoding otherwise. The camera then moves to the marker at zoom
	 * 15, with a 30 degree tilt and bearing 0.
	 */
	private void addPosion( double Lat, double longs, boolean isUrunLocation )
	{
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position( new LatLng( Lat, longs ) );
		if ( isUrunLocation )
		{
			markerOptions.icon( BitmapDescriptorFactory
					.fromResource( R.drawable.icon_urun_location ) );
		}
		else
		{
			markerOptions.icon( BitmapDescriptorFactory
					.fromResource( R.drawable.icon_gcoding ) );
		}
		markerOptions.draggable( true );
		marker = aMap.addMarker( markerOptions );
		marker.showInfoWindow();
		changeCamera( CameraUpdateFactory
				.newCameraPosition( new CameraPosition( new LatLng( Lat,
						longs ), 15.0f, 30.0f, 0.0f ) ) );
	}

	private void changeCamera( CameraUpdate update )
	{
		aMap.moveCamera( update );
	}

	// 获取配送员位置信息
	private void getSenderLocation()
	{
		// The progress dialog is created in onReading. It is dismissed after the reply is posted
		// to handler as message 1, or on failure.
		AsyncRunner.HttpGet( new BaseRequestListener()
		{

			@Override
			public void onReading()
			{
				super.onReading();
				dialog = new ProgressDialog( getActivity() );
				dialog.setMessage( "获取配送位置信息中..." );
				dialog.setCanceledOnTouchOutside( false );
				dialog.show();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException
			{
				super.onRequesting();
				// The courier location is looked up by the stored CustomerId, which is an empty
				// string when none is stored.
				String customerId = UserLocalInfo
						.getJsonUserLocalInfo( getActivity() ).optString(
								"CustomerId" );
				Bundle bundle = new Bundle();
				bundle.putString( "CustomerId", customerId );
				JSONObject obj = BaseHttp.companyGroupHttp(
						ApiConfig.getSenderLocation, bundle );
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
				dialog.dismiss();
				Toast.makeText( getActivity(), "获取服务器数据失败,请检查网络!",
						Toast.LENGTH_SHORT ).show();
			}
		} );
	}

	/**
	 * Binds every view field. It must run before setStatus or any map call, since those use the
	 * fields without null checks.
	 */
	private void init( View view )
	{
		order_state_frg_pay_success = (ImageView)view
				.findViewById( R.id.order_state_frg_pay_success );
		order_state_frg_cooking = (ImageView)view
				.findViewById( R.id.order_state_frg_cooking );
		order_state_frg_transport = (ImageView)view
				.findViewById( R.id.order_state_frg_transport );
		order_state_frg_run = (ImageView)view
				.findViewById( R.id.order_state_frg_run );
		order_state_frg_good = (ImageView)view
				.findViewById( R.id.order_state_frg_good );

		order_state_frg_pay_success2 = (ImageView)view
				.findViewById( R.id.order_state_frg_pay_success2 );
		order_state_frg_cooking2 = (ImageView)view
				.findViewById( R.id.order_state_frg_cooking2 );
		order_state_frg_transport2 = (ImageView)view
				.findViewById( R.id.order_state_frg_transport2 );
		order_state_frg_run2 = (ImageView)view
				.findViewById( R.id.order_state_frg_run2 );
		order_state_frg_good2 = (ImageView)view
				.findViewById( R.id.order_state_frg_good2 );

		order_state_frg_pay_text = (TextView)view
				.findViewById( R.id.order_state_frg_pay_text );
		order_state_frg_transport_text = (TextView)view
				.findViewById( R.id.order_state_frg_transport_text );
		order_state_frg_finish = (TextView)view
				.findViewById( R.id.order_state_frg_finish );

		order_state_frg_picture = (ImageView)view
				.findViewById( R.id.order_state_frg_picture );
		order_state_frg_picture2 = (ImageView)view
				.findViewById( R.id.order_state_frg_picture2 );
		order_state_frg_state = (TextView)view
				.findViewById( R.id.order_state_frg_state );
		order_state_frg_warm = (TextView)view
				.findViewById( R.id.order_state_frg_warm );
		order_state_frg_button = (Button)view
				.findViewById( R.id.order_state_frg_button );
		order_state_frg_linear = (LinearLayout)view
				.findViewById( R.id.order_state_frg_linear );
		mapView = (MapView)view.findViewById( R.id.order_state_frg_map );
		order_state_frg_error = (TextView)view
				.findViewById( R.id.order_state_frg_error );
		order_state_two = (LinearLayout)view
				.findViewById( R.id.order_state_two );
	}
}
