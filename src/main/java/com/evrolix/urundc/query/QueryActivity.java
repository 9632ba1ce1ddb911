/*
 * Shows a month calendar of the customer's orders and lists the orders given on the selected day.
 * onCreate sets today as the selected date, binds the widgets and starts one request for all
 * orders into orderList, which then posts message 1 to the handler. Message 1 sets up the
 * calendar, filters orders for the day with pagedata, and marks the month's order days in integers
 * through setdate and drawBg; pagedata posts message 5 to fill the list. Both pagedata and setdate
 * read orderList, so they can run only after that first message. Static fields such as da, times
 * and array are shared with Query2Adapter.
 */
package com.evrolix.urundc.query;

import activity.BaseActivity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.LoadDataDialog;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.BaseHttp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import login.userInfo.UserLocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.MessageDialog;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class QueryActivity extends BaseActivity {
	public static int n = 0;
	public static int m = 0;
	public static int mou = 0;
	public static int maxDay;
	public static int minDay;
	private TextView calendarCenter;// 切换月份
	// drawBg refills this set with the day numbers in the shown month that have orders; it is
	// emptied on every month change.
	public static Set<Integer> integers = new HashSet<Integer>();// 背景标记
	private ListView lv_view;
	// Holds the selected day's orders, rebuilt in message 5 from the string in se.
	public static JSONArray array;
	private RelativeLayout wu, rty;
	// String form of the set of matching orders built by pagedata.
	String se;
	private CalendarView calendar;
	private ImageButton calendarLeft, calendarRight;// 左移， 右移
	private LinearLayout ll_return_img;// 返回
	private TextView task_task, time;
	private static SimpleDateFormat format;
	JSONObject orderList;
	Query2Adapter adapter;
	// Selected date as yyyy-MM-dd; a calendar tap on the same date is ignored.
	public static String da;
	// Selected date passed to Foot_task when an order row is tapped.
	public static String times;
	LoadDataDialog dataDialog;
	boolean stat = false;
	public static String username;
	public static Bitmap bitmap;
	RelativeLayout il;
	ImageView iv_view;

	Handler handler = new Handler() {
		@SuppressWarnings("null")
		@Override
		public void handleMessage(Message msg) {
			// Message 1 is posted only after orderList has been assigned.
			if (msg.arg1 == 1) {
				integers.clear();

				try {
					calendar = (CalendarView) findViewById(R.id.calendar);
					calendar.setSelectMore(false);
					Date date;
					try {
						// The calendar starts at a fixed date parsed with the yyyy-MM-dd format.
						date = format.parse("2015-01-01");
						calendar.setCalendarData(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Filters for today's date first, then installs the day-click listener.
					pagedata(da);
					get();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");

					// The header text is parsed back with the same pattern initview wrote it with,
					// so month 03 of year Y gives af "Y-03" and mou 3.
					Date centerDate = formatter.parse(calendarCenter.getText().toString());

					SimpleDateFormat jg = new SimpleDateFormat("yyyy-MM");
					SimpleDateFormat fu = new SimpleDateFormat("MM");
					String af = jg.format(centerDate);
					mou = Integer.valueOf(fu.format(centerDate));
					calendar.setFocusable(true);

					setdate(af);
					calendarLeft.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The returned month string is parsed as yyyy-MM and split at "-" to
							// rebuild the header text.
							String leftYearAndmonth = calendar.clickLeftMonth();
							SimpleDateFormat fo = new SimpleDateFormat("yyyy-MM");
							SimpleDateFormat fu = new SimpleDateFormat("MM");
							try {
								Date leftDate = fo.parse(leftYearAndmonth);
								mou = Integer.valueOf(fu.format(leftDate));
								String ff = fo.format(leftDate);
								String[] ya = leftYearAndmonth.split("-");
								calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
								integers.clear();
								setdate(ff);
							} catch (ParseException e) {

								e.printStackTrace();
							}
						}
					});
					calendarRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							String rightYearAndmonth = calendar.clickRightMonth();
							SimpleDateFormat fo = new SimpleDateFormat("yyyy-MM");
							SimpleDateFormat fu = new SimpleDateFormat("MM");
							try {
								Date rightDate = fo.parse(rightYearAndmonth);
								String ff = fo.format(rightDate);
								mou = Integer.valueOf(fu.format(rightDate));
								String[] ya = rightYearAndmonth.split("-");
								calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
								integers.clear();
								setdate(ff);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					});

				} catch (ParseException e2) {
					e2.printStackTrace();
				}
				 // The loading dialog closes even when header parsing fails, because this call
				 // sits outside the try.
				 dataDialog.close();
			}

			if (msg.arg1 == 5) {
				// A non-empty se is parsed into array, the empty view is hidden, and the adapter
				// receives only the unique order numbers.
				if (!se.equals("")) {
					try {
						array = new JSONArray(se);
						wu.setVisibility(View.GONE);
						lv_view.setVisibility(View.VISIBLE);
						rty.setVisibility(View.VISIBLE);
						List<String> list;
						list = setlist(array);
						adapter = new Query2Adapter(list, QueryActivity.this);
						lv_view.setAdapter(adapter);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				} else {
					lv_view.removeAllViews();
					adapter.notifyDataSetChanged();
				}
			}
		}

	};
	JSONObject object;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query);
		// format must exist before initview runs, because initview uses it to show today's date.
		format = new SimpleDateFormat("yyyy-MM-dd");
		da = format.format(new Date());
		times = format.format(new Date());
		dataDialog = new LoadDataDialog(this);
		initview();
		inithttp();
		settingMaDeng(2);
		MessageDialog.inforMessagDialog(this, "2");
	}

	// Order numbers go through a HashSet, so duplicates collapse and the result follows the set's
	// order, not the array's. A row without OrderNum is logged and skipped.
	private List<String> setlist(JSONArray array) {
		List<String> strings = new ArrayList<String>();
		Set<String> set = new HashSet<String>();
		set.clear();
		for (int i = 0; i < array.length(); i++) {
			try {
				set.add(array.getJSONObject(i).getString("OrderNum"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		strings.clear();
		for (String string : set) {
			strings.add(string);
		}
		return strings;
	}

	private void inithttp() {

		AsyncRunner.HttpGet(new BaseRequestListener() {
			@Override
			public void onReading() {
				 dataDialog.open2();
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				Message msg = handler.obtainMessage();
				Bundle params = new Bundle();
				// The customer id comes from the stored user info's CustomerId and falls back to
				// the login preference's "customerId"; mobile is sent empty.
				params.putString("customerId", UserLocalInfo.getJsonUserLocalInfo(QueryActivity.this).optString("CustomerId", UrunApp.loginUser.getString("customerId", "")));
				params.putString("mobile", "");
				orderList = BaseHttp.httpGet(BaseHttp.build_api((Util.getServiceIP() + ApiConfig.allOrder), params));
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
			
			}
			@Override
			public void onFailure() {
			 // The dialog is closed on failure; onRequestError adds nothing beyond the base
			 // behaviour.
			 dataDialog.close();
				super.onFailure();
			}
		});

	}

	public void get() {
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
				// The handler is notified only when the tapped date differs from da.
				if (!da.equals(format.format(selectedStartDate))) {
					time.setText(format.format(selectedStartDate));
					times = time.getText().toString();
					da = format.format(selectedStartDate);
					Message message = handler.obtainMessage();
					pagedata(da);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// Sends the tap time under "haung" with arg1 7 and moves the header to the
					// tapped month.
					message.arg1 = 7;
					Bundle bundle = new Bundle();
					bundle.putString("haung", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(selectedStartDate));
					message.setData(bundle);
					handler.sendMessage(message);
					SimpleDateFormat fo = new SimpleDateFormat("yyyy年MM月");
					calendarCenter.setText(fo.format(selectedStartDate));
				}

			}
		});
	}

	// Each GiveTime is converted from yyyy/MM/dd HH:mm:ss to yyyy-MM-dd HH:mm:ss. An order joins
	// the set when its converted time contains da: "Y/03/05 12:00:00" becomes "Y-03-05 12:00:00",
	// which matches da "Y-03-05". A single unparsable GiveTime ends the whole scan, so nothing is
	// posted.
	public void pagedata(String da) {
		try {
			JSONObject js = (JSONObject) orderList.get("questionResult");
			JSONArray jso = js.getJSONArray("Results");
			List<String> list = new ArrayList<String>();
			Set<JSONObject> set = new HashSet<JSONObject>();
			set.clear();
			for (int i = 0; i < jso.length(); i++) {
				JSONObject jsonObject = (JSONObject) jso.get(i);
				String timeda = jsonObject.getString("GiveTime");
				SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = sf.parse(timeda);
				list.add(format.format(date));

				for (int j = 0; j < list.size(); j++) {

					// The entry just added always equals the current order's converted time, so
					// the match depends on whether that time contains da.
					if (list.get(j).contains(da)) {
						if (format.format(sf.parse(jsonObject.getString("GiveTime"))).toString().equals(list.get(j) + "")) {
							object = jsonObject;
							set.add(jsonObject);
							break;
						}
					}
				}
			}
			// Any match posts message 5 with the set's string form; no match shows the empty view
			// and hides the list.
			if (!set.isEmpty()) {
				Message message = handler.obtainMessage();
				se = set.toString();
				message.arg1 = 5;
				handler.sendMessage(message);
			} else {
				wu.setVisibility(View.VISIBLE);
				lv_view.setVisibility(View.GONE);
				rty.setVisibility(View.GONE);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// Collects every order's raw GiveTime, drops duplicates, and marks the days that fall in month
	// fa (yyyy-MM).
	public void setdate(String fa) {
		List<String> list;
		try {
			JSONObject js = (JSONObject) orderList.get("questionResult");
			JSONArray jso = js.getJSONArray("Results");
			list = new ArrayList<String>();
			Set<JSONObject> set = new HashSet<JSONObject>();
			set.clear();
			integers.clear();
			String timeda;
			for (int i = 0; i < jso.length(); i++) {
				JSONObject jsonObject = (JSONObject) jso.get(i);
				timeda = jsonObject.getString("GiveTime");
				list.add(timeda);
			}
			if (list != null && list.size() > 0) {
				list = removeDuplicate(list);
				drawBg(list, fa);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// For each order time in month fa (year and month), adds its day of month to integers. n
	// and m keep the day and month of the last match.
	@SuppressWarnings("deprecation")
	public void drawBg(List<String> list, String fa) {

		try {
			for (int j = 0; j < list.size(); j++) {

				@SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
				Date date = simpleDateFormat.parse(fa);
				SimpleDateFormat monthFormat = new SimpleDateFormat("MM");

				String month = monthFormat.format(date);

				SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
				int year = Integer.valueOf(yearFormat.format(date));
				Calendar monthCalendar = Calendar.getInstance();
				// Day 1 of fa's month gives the month's day range, for example 1 to 30 or 1 to 31.
				monthCalendar.set(year, Integer.valueOf(month) - 1, 1);
				maxDay = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				minDay = monthCalendar.getActualMinimum(Calendar.DAY_OF_MONTH);
				SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date date2 = sf.parse(list.get(j));
				// Only times whose yyyy-MM equals fa are marked. A time "Y/03/05 08:00:00" with fa
				// "Y-03" adds 5 to integers and sets n to 5 and m to 3.
				if (simpleDateFormat.format(date2).equals(fa)) {
					for (int x = minDay; x <= maxDay; x++) {

						String str = x + "";
						Date date3 = sf.parse(list.get(j));
						SimpleDateFormat ghH = new SimpleDateFormat("MM");

						SimpleDateFormat gh = new SimpleDateFormat("dd");

						int day = Integer.valueOf(gh.format(date3));
						if (day == Integer.valueOf(str)) {

							integers.add(Integer.valueOf(str));
							n = Integer.valueOf(str);
							m = Integer.valueOf(ghH.format(sf.parse(list.get(j))));
						}
					}
				}

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	public List<String> removeDuplicate(List<String> list) {
		// Rebuilds the same list object in place from a HashSet, so duplicates go and order is
		// lost.
		HashSet<String> h = new HashSet<String>(list);
		list.clear();
		list.addAll(h);
		return list;
	}

	private void initview() {
		time = (TextView) findViewById(R.id.time);
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		ll_return_img = (LinearLayout) findViewById(R.id.ll_return_img);
		ll_return_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("订单查询");
		SimpleDateFormat fob = new SimpleDateFormat("yyyy年MM月");
		// Written in yyyy年MM月 because the handler parses the header back with that pattern.
		calendarCenter.setText(fob.format(new Date()));
		Date date = new Date();
		time.setText(format.format(date));

		// wu is the empty-day view; rty and lv_view are shown when the day has orders.
		wu = (RelativeLayout) findViewById(R.id.wu);
		rty = (RelativeLayout) findViewById(R.id.rty);
		lv_view = (ListView) findViewById(R.id.lv_view);
	}
}
