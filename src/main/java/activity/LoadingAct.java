/*
 * Splash screen that chooses where the app goes after launch. onCreate stores a default server
 * address if none is saved, then passes the activity's handler to Util.checkVersion. Background
 * requests post their results to the handler with codes in arg1: 1 for a location result, 2 when
 * the version check or company query ends, 3 for a login result, and REQUESTCODE for a return from
 * another screen. Each branch ends in login(), or an equivalent start of FirstActivity_v2, and the
 * splash then finishes.
 */
package activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.CurrentLocation;
import core.DesEcbUtil;
import core.LoadDataDialog;
import core.UrunApp;
import core.Util;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

import update.UpdateManager;

/**
 * 加载页
 *
 */
public class LoadingAct extends Activity {

	ImageView logo;
	ImageView ad;
	/**
	 * Static so other classes can read the last coordinates, which the arg1 == 1 messages write.
	 */
	public static double latitude;
	public static double lontitude;
	LoadDataDialog load_data;
	CurrentLocation cl;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_act);
        new UpdateManager(this);
		UrunApp.getInstance().addActivity(this);
		context = this;

		load_data = new LoadDataDialog(this);
		// A missing key reads as "", so an unset address is replaced with the first entry of
		// BaseHttp.USERURL.
		if(UrunApp.ipandport.getString("ip", "")==null||UrunApp.ipandport.getString("ip", "").equals("")){
			UrunApp.ipandport.edit().putString("ip", BaseHttp.USERURL[0]).commit();
		}
		Init();
	}

	private void login() {
		startActivity(new Intent(LoadingAct.this, FirstActivity_v2.class));
		finish();
	}

	private JSONObject jsoncompany;
	public Handler handler = new Handler() {

		// All branches run on the thread that owns this handler, which is where the background
		// listeners below send their messages.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				latitude = (Double) msg.getData().get("latitude");
				lontitude = (Double) msg.getData().get("lontitude");
				// 定位返回的错误码
				int error = msg.getData().getInt("error");
				// Location error codes 61 and 161 continue straight away, and 162 through 167 show
				// a toast first. Any other code shows a dialog that cannot be cancelled and whose
				// button kills the process, but login() is still called right after the dialog is
				// shown.
				if (error == 61 || error == 161) {
					login();
				} else if (error >= 162 && error <= 167) {
					Toast.makeText(getApplicationContext(), "定位失败!",
							Toast.LENGTH_LONG).show();
					login();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setCancelable(false);
					builder.setMessage(UrunApp.resources
							.getString(R.string.noNetworkandWifi));
					TextView title = new TextView(context);
					title.setText(UrunApp.resources.getString(R.string.tips));
					title.setTextColor(Color.BLACK);
					builder.setCustomTitle(title);

					builder.setPositiveButton(
							UrunApp.resources.getString(R.string.signout),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
					login();
				}
			} else if (msg.arg1 == 2) {
				// Sets a fixed company id before leaving, whether the message came from a failed
				// version check or a finished company query.
				MainActivity.companyId = "4f5815ff02b8752db500000b";
				login();

			} else if (msg.arg1 == 3) {
				if (msg.arg2 == 1) {
					// The previous status is read before it is cleared, so the failure toast
					// appears only for a user who had been marked as logged in.
					boolean wasLoggedIn = UrunApp.loginUser != null
							&& UrunApp.loginUser.getBoolean("status", false);
					SharedPreferences.Editor editor = UrunApp.loginUser.edit();
					editor.putBoolean("status", false);
					editor.commit();

					if (wasLoggedIn) {
						Toast.makeText(LoadingAct.this, "登录失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
				startActivity(new Intent(LoadingAct.this,
						FirstActivity_v2.class));
				finish();
			}else if(msg.arg1==REQUESTCODE){
				login();
			}
		};
	};

	private void login(final String UserName, String Password, final String Openid) {
		// The parameters are joined by hand into a single-quoted JSON-like string and
		// DES-encrypted with DesEcbUtil.KEY. If encryption throws, the "json" value sent is null.
		String paramJson = "{'name':'" + UserName + "','password':'"
				+ Password+"'" + ",'openid':'" + Openid + "'}";
		String key = DesEcbUtil.KEY;
		String md5Json = null;
		try {
			md5Json = DesEcbUtil.encryptDES(paramJson, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Bundle bundle = new Bundle();
		bundle.putString("json", md5Json);
		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				int code = BaseHttp.loadlogin(bundle);
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				// arg2 = 1 marks a failed login (any status other than 200), and the handler then
				// clears the saved login status. A success leaves arg2 at 0.
				if (code != 200) {
					msg.arg2 = 1;
				}
				handler.sendMessage(msg);

			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
				Message msg = handler.obtainMessage();
				msg.arg1 = 3;
				// A request error is reported the same way as a non-200 status.
				msg.arg2 = 1;
				handler.sendMessage(msg);
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	void Init() {
		Util.checkVersion(handler,2, this);
	}

	void checkVersion(){
		AsyncRunner.HttpGet(new AsyncRunner.RequestListener() {
			@Override
			public void onReading() {

			}

			@Override
			public void onRequesting() throws RequestError {
				try {
					Bundle b = new  Bundle();
					b.putString("apkName","urundc");
					// Queries the update endpoint on the first server address, with apkName as a
					// parameter, and passes the reply and the handler to
					// UpdateManager.checkUpdate.
					JSONObject json = BaseHttp.httpGet(BaseHttp.build_api(BaseHttp.USERURL[0]+ ApiConfig.check,b));
					UpdateManager um = new UpdateManager(LoadingAct.this);
					um.checkUpdate(handler,json,"");
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse or request failure, arg1 = 2 is posted so that startup still
					// moves on past the update check.
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} catch (RequestError requestError) {
					Toast.makeText(LoadingAct.this, "获取更新异常！！", Toast.LENGTH_LONG).show();
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
					requestError.printStackTrace();
				}
			}

			@Override
			public void onFailure() {

			}

			@Override
			public void onRequestError(RequestError e) {
				Message msg = new Message();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}
		});// end AsyncRunner.HttpGet
	}
	private void selectCompany(Double lat, Double lon) {
		final Bundle bundle = new Bundle();
		// The coordinates are sent as strings; a null Double would become the text "null".
		bundle.putString("lat", lat + "");
		bundle.putString("lon", lon + "");
		AsyncRunner.HttpGet(new BaseRequestListener() {

			@Override
			public void onReading() {
				super.onReading();
			}

			@Override
			public void onRequesting() throws RequestError, JSONException {
				super.onRequesting();
				jsoncompany = BaseHttp.queryCompany(bundle);
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void onRequestError(RequestError e) {
				super.onRequestError(e);
				// A failed company query skips the handler and leaves the splash at once.
				login();
			}
		});
	}

	/**
	 * Used both as an activity request code and as a handler arg1 value; both lead to login().
	 */
	private final int REQUESTCODE = 20001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQUESTCODE){
			login();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
