/*
 * Collects a new company's name, address, phone, join code and contact, checks them, and sends
 * them to the createGroup endpoint. The create button copies the inputs into fields and runs
 * createSuccess. If every check passes, it starts an AsyncRunner request whose callback
 * DES-encrypts the JSON body and posts the reply to handler. handler opens CreateGroupFailActivity
 * for status code "222", opens MainActivity as admin when status is "true", and otherwise shows
 * the server message. Tapping the address field opens a dialog whose cascading spinners and detail
 * field fill in the address.
 */
package activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.AsyncRunner;
import core.RequestError;
import core.BaseRequestListener;
import core.DesEcbUtil;
import core.UrunApp;

import http.ApiConfig;
import http.BaseHttp;

import org.json.JSONException;
import org.json.JSONObject;

import tools.JSONResolve;

/**创建公司订餐 */
public class CreateGroupActivity extends Activity implements View.OnClickListener{
	

	private EditText createGroup_company_name,
				createGroup_company_address,
				createGroup_company_phone,
				createGroup_company_code;
	private EditText createGroup_company_contact;
	private Button createGroup_creaet_group;
	private TextView create_group_back;
	
	/**
	 * Copies of the form taken when the create button is pressed; handler reuses name, address and
	 * phone for the failure screen.
	 */
	private String company_name,
				company_address,
				company_phone,
				company_code;
	private String company_contact;
	private String customerId;
	private ProgressDialog progressDialog;
	/**
	 * province_adapter is set in CityDialogShow; select receives the other two but does not read
	 * them.
	 */
	private ArrayAdapter<CharSequence> province_adapter,city_adapter,county_adapter;
	
	/**
	 * Belong to the region dialog and are replaced each time CityDialogShow opens it.
	 */
	private EditText create_group_act_pro_city;
	private EditText create_group_act_specific;
	
	/**
	 * Set by the spinner listeners; the county listener joins all three into the region field.
	 */
	private String strProvince,strCity,strCounty;
	
	/**
	 * Each array holds a single resource id, and the listeners always read index 0.
	 */
	int[] city = {R.array.city_item};
	int[] county = {R.array.contry_item};
	
	/**
	 * Handles the createGroup reply. Code 222 opens the failure screen without finishing this one,
	 * so the form is still there after going back.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String msgobj = msg.obj.toString();
				// The status code is checked before the status flag, so a 222 reply never reaches
				// the success branch.
				if ("222".equals(JSONResolve.resolveStatusCode(msgobj))) {
					Intent intent = new Intent(CreateGroupActivity.this,CreateGroupFailActivity.class);
					intent.putExtra("name", company_name);
					intent.putExtra("address", company_address);
					intent.putExtra("phone", company_phone);
					startActivity(intent);
				} else {
					if ("true".equals(JSONResolve.resolveStatus(msgobj))) {
						Toast.makeText(CreateGroupActivity.this, "创建公司订餐群成功^_^", Toast.LENGTH_SHORT).show();
						// Stores yesNoAdmin "1" and the CompanyId of the first result in the
						// "companyidsave" preferences before moving on; commit writes
						// synchronously.
						getSharedPreferences("companyidsave", MODE_PRIVATE).edit().putString("yesNoAdmin", "1")
								.putString("companyId", JSONResolve.resolveResults(msgobj).get(0).get("CompanyId").toString()).commit();
						Intent intent = new Intent(CreateGroupActivity.this, MainActivity.class);
						intent.putExtra("order_type", 1);
						intent.putExtra("isAdmin", "1");
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(CreateGroupActivity.this, JSONResolve.resolvemessage(msgobj),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.create_group_xml);
		init();
		createGroup_creaet_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				company_name = createGroup_company_name.getText().toString();
				company_address = createGroup_company_address.getText().toString();
				company_phone = createGroup_company_phone.getText().toString();
				company_code = createGroup_company_code.getText().toString();
				company_contact = createGroup_company_contact.getText().toString();
				
				// Nothing is sent unless every check in createSuccess passes.
				if(createSuccess()){
					customerId = UrunApp.loginUser.getString("customerId", "").toString();
					AsyncRunner.HttpGet(new BaseRequestListener(){
			
						@Override
						public void onReading() {
							super.onReading();
							String prompt1 = "正在创建公司订餐群中...";
							dialogShow(prompt1);
						}
						
						@Override
						public void onRequesting() throws RequestError, JSONException {
							super.onRequesting();
							
							// A JSONException from put is only logged; description is always sent
							// as "...".
							JSONObject json = new JSONObject();
							String username = UrunApp.loginUser.getString("username", "").toString();
							try {
								json.put("companyName", company_name);
								json.put("code", company_code);
								json.put("companyAddress", company_address);
								json.put("description", "...");
								json.put("contact", company_contact);
								json.put("customerId", customerId);
								json.put("userName", username);
								json.put("mobile", company_phone);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							//创建群活动
							Bundle bundle = new Bundle();
							// The body is encrypted with DesEcbUtil.KEY and sent as the "json"
							// parameter.
							String data = DesEcbUtil.encryptDES(json.toString(), DesEcbUtil.KEY);
							bundle.putString("json", data);
							JSONObject obj = BaseHttp.companyGroupHttp(ApiConfig.createGroup, bundle);
							handler.sendMessage(handler.obtainMessage(1,obj));
							// progressDialog comes from dialogShow in onReading, so this call and
							// the one in onFailure depend on onReading having run.
							progressDialog.dismiss();
						}
						
						@Override
						public void onRequestError(RequestError e) {
							super.onRequestError(e);
						}
						
						@Override
						public void onFailure() {
							super.onFailure();	
							progressDialog.dismiss();
							Toast.makeText(CreateGroupActivity.this, "获取服务器数据失败,请检查网络!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			
			// Checks run in this order and stop at the first failure, each with its own toast.
			// Name, address, phone, code and contact must be non-empty. The contact may hold only
			// characters in 一-龥 or Latin letters, the code must be 6 to 18 characters, and the
			// phone must match one of two patterns. Example: code "12345" fails on length before
			// the phone is looked at.
			private boolean createSuccess() {
				if("".equals(company_name)){
					Toast.makeText(CreateGroupActivity.this, "请输入公司名字", Toast.LENGTH_SHORT).show();
					return false;
				}else if("".equals(company_address)){
					Toast.makeText(CreateGroupActivity.this, "请输入公司地址", Toast.LENGTH_SHORT).show();
					return false;
				}else if("".equals(company_phone)){
					Toast.makeText(CreateGroupActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
					return false;
				}else if("".equals(company_code)){
					Toast.makeText(CreateGroupActivity.this, "请设置进群验证码", Toast.LENGTH_SHORT).show();
					return false;
				}else if(company_contact.equals("")){
					Toast.makeText(CreateGroupActivity.this, "请填写公司联系人", Toast.LENGTH_SHORT).show();
					return false;
				}else if(!company_contact.matches("^[一-龥a-zA-Z]+$")){
					Toast.makeText(CreateGroupActivity.this, "公司联系人只能输入中文和英文", Toast.LENGTH_LONG).show();
					return false;
				}else if(company_code.length()<6||company_code.length()>18){
					Toast.makeText(CreateGroupActivity.this, "进群验证码要在6到18位之间", Toast.LENGTH_SHORT).show();
					return false;
				}else if(!company_phone.matches("^1[3|4|5|7|8][0-9]\\d{8}$")&&!company_phone.matches("^(\\d{3,4}-)\\d{7,8}$")){
					Toast.makeText(CreateGroupActivity.this, "请输入正确的手机号码或电话号码;若为电话号码,请在前面加上区号！", Toast.LENGTH_LONG).show();
					return false;
				}
				return true;
			}

		});
	}
	

	/**
	 * Shows the region dialog. Picking a province reloads the city spinner, and picking a city
	 * reloads the county spinner. Picking a county writes province, city and county into the
	 * region field, and confirming writes region plus detail into the main address field.
	 */
	private void CityDialogShow() {
		final AlertDialog builder = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.city_dialog_xml,null);
		builder.setView(view);
		builder.show();
		
		create_group_act_pro_city = (EditText) view.findViewById(R.id.create_group_act_pro_city);
		create_group_act_specific = (EditText) view.findViewById(R.id.create_group_act_specific);
		
		final Spinner create_group_act_spin_pro = (Spinner) view.findViewById(R.id.create_group_act_spin_pro);
		final Spinner create_group_act_spin_city = (Spinner) view.findViewById(R.id.create_group_act_spin_city);
		final Spinner create_group_act_spin_area = (Spinner) view.findViewById(R.id.create_group_act_spin_area);
		
		Button create_group_act_sure = (Button) view.findViewById(R.id.create_group_act_sure);
		Button create_group_act_cancle = (Button) view.findViewById(R.id.create_group_act_cancle);
		
		// 创建省级列表适配器
		province_adapter = ArrayAdapter.createFromResource(this,
				R.array.province_item, android.R.layout.simple_spinner_item);
		// 设置下拉列表样式
		province_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		create_group_act_spin_pro.setAdapter(province_adapter);
		
		//默认省级列表
		create_group_act_spin_pro.setSelection(0);
		
		// 绑定Spinner事件监听器
		create_group_act_spin_pro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,View view, int position, long id) {
				
				// Each listener records its selection, then gives the next spinner a fresh adapter
				// and resets it to its first entry.
				strProvince = create_group_act_spin_pro.getSelectedItem().toString();
				
				select(create_group_act_spin_city, city_adapter, city[0]);
				
				//默认市级列表
				create_group_act_spin_city.setSelection(0);
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		// 设置市级地区下拉列表
		create_group_act_spin_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,	View itemView, int position,  long id) {
				strCity = create_group_act_spin_city.getSelectedItem().toString();
				
				select(create_group_act_spin_area, county_adapter, county[0]);
				
				//默认县级列表
				create_group_act_spin_area.setSelection(0);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		
		// 设置县级地区下拉列表
		create_group_act_spin_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View itemView,int position, long id) {
				strCounty = create_group_act_spin_area.getSelectedItem().toString();
				// The parts are joined with no separator, so "A", "B" and "C" give "ABC".
				create_group_act_pro_city.setText(strProvince+strCity+strCounty);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		});
		
		create_group_act_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(success()){
					// Closes the dialog only when both region and detail are filled; otherwise a
					// toast shows and the dialog stays open.
					createGroup_company_address.setText(create_group_act_pro_city.getText().toString()+create_group_act_specific.getText().toString());
					builder.dismiss();
				}
			}
			
			private boolean success() {
				if("".equals(create_group_act_pro_city.getText().toString())){
					Toast.makeText(CreateGroupActivity.this, "请选择省市区(县)",Toast.LENGTH_SHORT).show();
					return false;
				}else if("".equals(create_group_act_specific.getText().toString())){
					Toast.makeText(CreateGroupActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
					return false;
				}
				return true;
			}
		});
		
		create_group_act_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	
	}


	private void init() {
		create_group_back = (TextView)findViewById(R.id.create_group_back);
		createGroup_company_name = (EditText) findViewById(R.id.createGroup_company_name);
		createGroup_company_address = (EditText) findViewById(R.id.createGroup_company_address);
		createGroup_company_phone = (EditText) findViewById(R.id.createGroup_company_phone);
		createGroup_company_code = (EditText) findViewById(R.id.createGroup_company_code);
		createGroup_company_contact = (EditText) findViewById(R.id.createGroup_company_contact);
		createGroup_creaet_group = (Button) findViewById(R.id.createGroup_creaet_group);
		
		// Address-field clicks go to onClick, which opens the region dialog.
		createGroup_company_address.setOnClickListener(this);
		create_group_back.setOnClickListener(this);
	}

	/**
	 * Handles back and address-field clicks; the create button has its own listener set in
	 * onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_group_back:
			finish();
			break;
		case R.id.createGroup_company_address:
			CityDialogShow();
			break;
		}
	}
	
	/**
	 * Makes a new dialog on each call and stores it where the request callbacks can dismiss it.
	 */
	private void dialogShow(String messagePrompt) {
		progressDialog = new ProgressDialog(CreateGroupActivity.this);
		progressDialog.setMessage(messagePrompt);
		progressDialog.show();
	}
	
	/**
	 * Builds a new adapter from the string array resource arry with the standard spinner layouts
	 * and sets it on spin; the adapter argument is replaced, not read.
	 */
	private void select(Spinner spin,ArrayAdapter<CharSequence> adapter,int arry){
			adapter = ArrayAdapter.createFromResource(CreateGroupActivity.this,
					arry, android.R.layout.simple_spinner_item);
			// 设置下拉列表样式
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spin .setAdapter(adapter);
	}
}
