/*
 * Shows one order in two tabs, an order state fragment and an order details fragment stacked in
 * one frame, plus a dialog for calling phone numbers. onCreate reads the order as a JSON string
 * from the private preferences file OrderDetails, binds the views, and then selects tab 0. The
 * header buttons route through onClick to finish, the phone dialog or setTabSelection. The phone
 * dialog takes its numbers from the first entry of the Data array in that stored object, and each
 * number row calls callPhone and then closes the dialog.
 */
package activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import fragment.OrderDetailsFragment;
import fragment.OrderStateFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 *
 */
public class OrderDetailsActivity extends FragmentActivity implements View.OnClickListener {
	private FragmentManager fragmentManager;
	/**
	 * Both fragments start null and are created the first time their tab is chosen; after that
	 * they are only hidden and shown, never added again, so their views are kept between switches.
	 */
	private OrderStateFragment orderStateFragment;
	private OrderDetailsFragment orderDetailsFragment;
	private TextView order_details_act_back;
	private TextView order_details_act_phone;
	private TextView order_details_act_state;
	private TextView order_details_act_details;
	private ImageView order_details_act_state_line;
	private ImageView order_details_act_details_line;
	private FrameLayout order_details_act_add_fragment;

	/**
	 * Left unset when the stored string is empty or not valid JSON, because the parse error is
	 * only printed.
	 */
	private JSONObject obj;

	/**
	 * These are fields rather than locals because the click listeners made in dialogInit read them
	 * after that method returns. They change only when the substring that sets them succeeds.
	 */
	private String firseStr = "";
	private String lastStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.order_details_act_xml);

		// 获取数据
		SharedPreferences sp = getSharedPreferences("OrderDetails", Context.MODE_PRIVATE);
		String objStr = sp.getString("OrderDetails", "");
		try {
			obj = new JSONObject(objStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		init();

		// Must be assigned before setTabSelection, which opens a transaction on it.
		fragmentManager = getSupportFragmentManager();
		setTabSelection(0);
	}

	/**
	 * 绑定控件
	 */
	private void init() {
		order_details_act_back = (TextView) findViewById(R.id.order_details_act_back);
		order_details_act_phone = (TextView) findViewById(R.id.order_details_act_phone);
		order_details_act_state = (TextView) findViewById(R.id.order_details_act_state);
		order_details_act_details = (TextView) findViewById(R.id.order_details_act_details);
		order_details_act_state_line = (ImageView) findViewById(R.id.order_details_act_state_line);
		order_details_act_details_line = (ImageView) findViewById(R.id.order_details_act_details_line);
		order_details_act_add_fragment = (FrameLayout) findViewById(R.id.order_details_act_add_fragment);

		/**
		 * 设置点击事件
		 */
		order_details_act_back.setOnClickListener(this);
		order_details_act_phone.setOnClickListener(this);
		order_details_act_state.setOnClickListener(this);
		order_details_act_details.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_details_act_back:
			// 返回
			finish();
			break;
		case R.id.order_details_act_phone:
			// 拨号
			showPhoneDialog();
			break;
		case R.id.order_details_act_state:
			// 订单状态
			setTabSelection(0);
			break;
		case R.id.order_details_act_details:
			// 订单详情
			setTabSelection(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页
	 * 
	 * @param index
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// 隐藏所有Fragment
		hideFragments(ft);
		// clearSelection made both underline images visible, so each case hides the other tab's
		// line and leaves only the chosen tab underlined. An index other than 0 or 1 leaves both
		// fragments hidden and both lines showing.
		switch (index) {
		case 0:
			order_details_act_details_line.setVisibility(View.GONE);
			if (orderStateFragment == null) {
				orderStateFragment = new OrderStateFragment();
				// On first selection the fragment is added into the frame container. hideFragments
				// has already hidden the other fragment in this same transaction.
				ft.add(R.id.order_details_act_add_fragment, orderStateFragment);
			} else {
				// 如果Fragment不为空，直接将它显示出来
				ft.show(orderStateFragment);
			}
			break;
		case 1:
			order_details_act_state_line.setVisibility(View.GONE);
			if (orderDetailsFragment == null) {
				orderDetailsFragment = new OrderDetailsFragment();
				ft.add(R.id.order_details_act_add_fragment, orderDetailsFragment);
			} else {
				// 如果Fragment不为空，直接将它显示出来
				ft.show(orderDetailsFragment);
			}
			break;
		default:
			break;
		}
		// The hide, add and show steps queued above are applied together when this commit runs.
		ft.commit();
	}

	// 隐藏所有fragment
	private void hideFragments(FragmentTransaction ft) {
		if (orderStateFragment != null) {
			ft.hide(orderStateFragment);
		}
		if (orderDetailsFragment != null) {
			ft.hide(orderDetailsFragment);
		}
	}

	// 清除选中状态
	private void clearSelection() {
		// Restores both underlines to the same drawable and makes them visible; setTabSelection
		// then hides the one for the tab that is not selected.
		order_details_act_state_line.setBackgroundResource(R.drawable.order_details_line);
		order_details_act_state_line.setVisibility(View.VISIBLE);
		order_details_act_details_line.setBackgroundResource(R.drawable.order_details_line);
		order_details_act_details_line.setVisibility(View.VISIBLE);
	}

	/**
	 * 打电话
	 */
	private void showPhoneDialog() {
		final AlertDialog myDialog;
		/* 创建dialog */
		myDialog = new AlertDialog.Builder(this).create();
		/* 显示dialog */
		myDialog.show();

		// Set after show() because AlertDialog builds its own content when it is first shown, and
		// that would replace a layout set earlier.
		myDialog.getWindow().setContentView(R.layout.order_detailse_act_dialog_xml);
		try {
			// Only the first element of Data is read. SenderPhone and Phone must both exist, or
			// getString throws and the dialog is dismissed.
			JSONObject jsonObj = (JSONObject) obj.getJSONArray("Data").get(0);
			String senderPhone = jsonObj.getString("SenderPhone");
			String phone = jsonObj.getString("Phone");

			/**
			 * dialog按钮事件
			 */
			dialogInit(myDialog, senderPhone, phone);
		} catch (JSONException e) {
			e.printStackTrace();
			myDialog.dismiss();
		} catch (Exception e) {
			// A failure that is not a JSONException shows the exception text in a toast and leaves
			// the dialog open.
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}

	}

	private void dialogInit(final AlertDialog myDialog, final String senderPhone, final String phone) {
		// 点击关闭按钮，dialog消失
		myDialog.getWindow().findViewById(R.id.order_detailse_act_dia_dismiss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		TextView senderPhoneTV = (TextView) myDialog.getWindow().findViewById(R.id.order_detailse_act_dia_phone);
		// A null value, the literal text "null" and an empty string all count as having no sender
		// number, and that row is hidden.
		if (senderPhone == null || senderPhone.equals("null") || !(senderPhone.length() > 0)) {
			senderPhoneTV.setVisibility(View.GONE);
		} else {
			senderPhoneTV.setText("送餐员电话 :  " + senderPhone);
		}

		senderPhoneTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callPhone(senderPhone);
				myDialog.dismiss();
			}
		});

		TextView phoneTv = (TextView) myDialog.getWindow().findViewById(R.id.order_detailse_act_dia_service_phone);
		TextView phoneTv2 = (TextView) myDialog.getWindow().findViewById(R.id.order_detailse_act_dia_service_phone2);
		if (phone != null) {
			if (phone.length() > 0) {
				int length = phone.length();
				// 截取最后一个","之前的部分
				try {
					// Phone may hold several numbers separated by commas. For "111,222" firseStr
					// becomes "111", and for "1,2,3" it becomes "1,2". With no comma, lastIndexOf
					// returns -1, substring(0, -1) throws, and the empty catch leaves firseStr as
					// it was.
					firseStr = phone.substring(0, phone.lastIndexOf(","));
				} catch (Exception e) {
				}
				if (firseStr.equals("")) {
					phoneTv.setVisibility(View.GONE);
				} else {
					phoneTv.setText("客服电话1 :  " + firseStr);
					phoneTv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Reads the field when the row is clicked rather than a copy taken
							// here.
							callPhone(firseStr);
							myDialog.dismiss();
						}
					});
				}
				// 截取最后一个","之后的部分，没有","时为整个字符串
				try {
					// lastIndexOf + 1 is 0 when there is no comma, so lastStr is then the whole
					// string. "111,222" gives "222", while a trailing comma as in "111," gives ""
					// and hides the second row.
					lastStr = phone.substring(phone.lastIndexOf(",") + 1, length);
				} catch (Exception e) {
				}
				if ("".equals(lastStr)) {
					phoneTv2.setVisibility(View.GONE);
				} else {
					phoneTv2.setText("客服电话2 :  " + lastStr);
					phoneTv2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							callPhone(lastStr);
							myDialog.dismiss();
						}
					});
				}
			} else {
				// An empty Phone hides both service rows, the same as a null one.
				phoneTv.setVisibility(View.GONE);
				phoneTv2.setVisibility(View.GONE);
			}
		} else {
			phoneTv.setVisibility(View.GONE);
			phoneTv2.setVisibility(View.GONE);
		}

	}

	private void callPhone(String telNumber) {
		// call 呼叫，action是开启一项活动，号码前面要加tel
		Uri uri = Uri.parse("tel:" + telNumber);
		// 创建一个意图对象
		Intent it = new Intent();
		// ACTION_CALL places the call at once instead of opening the dialer, and Android requires
		// the CALL_PHONE permission for it.
		it.setAction(Intent.ACTION_CALL);
		it.setData(uri);
		startActivity(it);
	}
}
