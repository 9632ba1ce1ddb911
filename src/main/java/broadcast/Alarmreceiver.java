/*
 * Turns a notice-message broadcast into an activity launch. The moduleType extra picks the target
 * screen, and users who are not logged in are sent to registration instead. Company-meal codes are
 * checked against the stored company id before anything opens. An empty code or an unknown one
 * ends without any launch.
 */
package broadcast;

import activity.BenefitAct;
import activity.HelpCenterActivity;
import activity.MainActivity;
import activity.Register_v2;
import activity.SpecialOffersActivity;
import activity.StudentOrderingActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evrolix.urundc.query.QueryActivity;

import core.MyToast;
import core.UrunApp;

public class Alarmreceiver extends BroadcastReceiver {
	public static final String NOtification_Msg = "com.evrolix.urundc.noticemsg";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals(NOtification_Msg)) {
			final String moduleType = intent.getStringExtra("moduleType");
			Intent myIntent = null;
			// The literal string "null" is treated like a missing value.
			if (null == moduleType || "".equals(moduleType) || "null".equals(moduleType))
				return;
			// A null login user, or a currenlogtype of 0, counts as logged out, and either one
			// goes to Register_v2 whatever the code was.
			if (UrunApp.loginUser == null || UrunApp.loginUser.getInt("currenlogtype", 0) == 0) {
				myIntent = new Intent(context, Register_v2.class);
				// A receiver's context is not an activity, so NEW_TASK is required to start one
				// from here.
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myIntent);
				return;
			}
			Class<?> cls = null;
			// A non-numeric moduleType throws NumberFormatException, and nothing here catches it.
			switch (Integer.parseInt(moduleType)) {
			case 1:// 每日特推
				cls = SpecialOffersActivity.class;
				break;
			case 2:// 我的订单
				cls = QueryActivity.class;
				break;
			case 3:// 常规下单
				cls = StudentOrderingActivity.class;
				break;
			case 4:// 通知公司补贴
				cls = MainActivity.class;
				break;
			case 5:
				cls = MainActivity.class;// 开通公司
				break;
			case 6:
				cls = MainActivity.class;// 跳转常规下单开启公司补贴
				break;
			case 7:
				cls = MainActivity.class;// 常规下单补贴模式
				break;
			case 8:// 帮助入口
				cls = BenefitAct.class;
				break;
			case 9:// 帮助中心
				cls = HelpCenterActivity.class;
				break;
			default:
				return;
			}
			myIntent = new Intent(context, cls);
			// Codes 4 and 6 need a non-empty CusCompanyId; without one a toast is shown and
			// nothing opens. For example, code 6 with a company id opens MainActivity with type 3
			// and subType 3, while code 7 adds only subType 3.
			if (Integer.parseInt(moduleType) == 4) {
				if (UrunApp.loginUser.getString("CusCompanyId", "").equals("")) {
					MyToast.showToast(context, "亲，你尚未开通公司订餐～", Toast.LENGTH_LONG);
					return;
				} else
					myIntent.putExtra("type", 3);
			} else if (Integer.parseInt(moduleType) == 6) {
				if (UrunApp.loginUser.getString("CusCompanyId", "").equals("")) {
					MyToast.showToast(context, "亲，你尚未开通公司订餐～", Toast.LENGTH_LONG);
					return;
				} else {
					myIntent.putExtra("type", 3);
					myIntent.putExtra("subType", 3);
				}
			} else if (Integer.parseInt(moduleType) == 7) {
				myIntent.putExtra("subType", 3);
			}
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myIntent);
		}
	}
}
