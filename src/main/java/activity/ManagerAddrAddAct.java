/*
 * Collects a contact name, phone number, a province, city and county choice and a detail line,
 * then hands them back to the calling activity as a result. info() binds the views and fills three
 * cascading spinners from the fixed province, city and county tables. Choosing a province swaps
 * the city list, and choosing a city swaps the county list, using the province index kept in
 * provincePosition. addAddr(View) requires every field to be filled and the phone to pass
 * CheckingPhone before it sets the result and finishes, while the add button's click listener
 * opens a dialog.
 */
package activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.CheckingPhone;

public class ManagerAddrAddAct extends FragmentActivity implements
		View.OnClickListener {
	ArrayAdapter<String> provinceAdapter = null;
	ArrayAdapter<String> cityAdapter = null;
	ArrayAdapter<String> countyAdapter = null;
	/**
	 * Row index into city and county for the last chosen province. The province listener writes it
	 * and the city listener reads it; because it is static it is shared by every instance of this
	 * activity and outlives them.
	 */
	static int provincePosition = 0;
	private EditText manager_addr_add_name, manager_addr_add_phone;
	private TextView detailed_address, manager_addr_btn_add;
	private Spinner spin_province, spin_city, spin_county;
	private LinearLayout ll_return_img;

	private String[] province = { "广东省" };
	/**
	 * Each row holds the cities for the province at the same index; four rows are defined while
	 * province holds one name, so only row 0 can be reached from the spinner.
	 */
	private String[][] city = {
			{ "广州市", "深圳市", "韶关市", "珠海市", "汕头市", "佛山市", "湛江市", "肇庆市",
					"江门市", "茂名市", "惠州市", "梅州市", "汕尾市", "河源市", "阳江市", "清远市",
					"东莞市", "中山市", "潮州市", "揭阳市", "云浮市" },
			{ "长宁区", "静安区", "普陀区", "闸北区", "虹口区" },
			{ "和平区", "河东区", "河西区", "南开区", "河北区", "红桥区", "塘沽区", "汉沽区",
					"大港区", "东丽区" },
			{ "东城区", "西城区", "崇文区", "宣武区", "朝阳区", "海淀区", "丰台区", "石景山区",
					"门头沟区", "房山区", "通州区", "顺义区", "大兴区", "昌平区", "平谷区", "怀柔区",
					"密云县", "延庆县" } };
	/**
	 * Indexed as county[province][city]; row 0 has county lists for only its first four cities,
	 * and every other row holds only the placeholder entry 无.
	 */
	private String[][][] county = {
			{ { "天河区", "荔湾区", "越秀区", "白云区", "萝岗区", "海珠区", "黄埔区", "花都区",
					"从化市", "增城市", "番禺区", "南沙区" },
					{ "宝安区", "福田区", "龙岗区", "罗湖区", "南山区", "盐田区" },
					{ "武江区", "浈江区", "曲江区", "乐昌市", "南雄市", "始兴县", "仁化县",
							"翁源县", "新丰县", "乳源县" }, { "香洲区", "斗门区", "金湾区" } },
			{ { "无" }, { "无" }, { "无" }, { "无" }, { "无" } },
			{ { "无" }, { "无" }, { "无" }, { "无" }, { "无" }, { "无" }, { "无" },
					{ "无" }, { "无" }, { "无" } },
			{ { "无" }, { "无" }, { "无" }, { "无" }, { "无" }, { "无" }, { "无" },
					{ "无" }, { "无" }, { "无" }, { "无" }, { "无" }, { "无" }, { "无" },
					{ "无" }, { "无" }, { "无" }, { "无" } } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_addr_add_act);
		// info() has to run first because it assigns the add button and the return layout that
		// receive the listeners.
		info();
		manager_addr_btn_add.setOnClickListener(this);
		ll_return_img.setOnClickListener(this);

	}

	private void info() {
		manager_addr_add_name = (EditText) findViewById(R.id.manager_addr_add_name);
		manager_addr_add_phone = (EditText) findViewById(R.id.manager_addr_add_phone);
		spin_province = (Spinner) findViewById(R.id.spin_province); // 获取Spinner的实例对象
		spin_city = (Spinner) findViewById(R.id.spin_city); // 获取Spinner的实例对象
		spin_county = (Spinner) findViewById(R.id.spin_county); // 获取Spinner的实例对象
		detailed_address = (TextView) findViewById(R.id.tv_detailed_address);
		manager_addr_btn_add = (TextView) findViewById(R.id.manager_addr_btn_add);
		ll_return_img = (LinearLayout) findViewById(R.id.ll_return_img);
		TextView title = (TextView) findViewById(cn.smssdk.R.id.tv_title);
		title.setText("添加信息");

		// The three spinners start at province 0, city 0 and county[0][0], so their lists agree
		// before any selection event arrives.
		provinceAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item1, province);
		// 为适配器设置下拉列表下拉时的菜单样式
		provinceAdapter.setDropDownViewResource(R.layout.spinner_item2);
		// 绑定适配器
		spin_province.setAdapter(provinceAdapter);
		spin_province.setSelection(0, true);

		cityAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item1,
				city[0]);
		cityAdapter.setDropDownViewResource(R.layout.spinner_item2);
		spin_city.setAdapter(cityAdapter);
		spin_city.setSelection(0, true);

		countyAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item1,
				county[0][0]);
		countyAdapter.setDropDownViewResource(R.layout.spinner_item2);
		spin_county.setAdapter(countyAdapter);
		spin_county.setSelection(0, true);

		// 为spinner绑定监听器
		spin_province
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					// Replaces the city adapter with the row for the chosen province and stores
					// the index so the city listener reads the matching county table.
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int provinceId, long arg3) {
						// 根据省的不同动态变换城市列表
						cityAdapter = new ArrayAdapter<String>(
								ManagerAddrAddAct.this, R.layout.spinner_item1,
								city[provinceId]);
						// 为适配器设置下拉列表下拉时的菜单样式
						cityAdapter
								.setDropDownViewResource(R.layout.spinner_item2);
						spin_city.setAdapter(cityAdapter);
						provincePosition = provinceId;

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		spin_city.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int cityId, long arg3) {
				// Guards cities that have no county row: with province 0 and city index 5,
				// county[0].length is 4, so the spinner shows the single entry 无 instead of
				// throwing.
				countyAdapter = new ArrayAdapter<String>(
						ManagerAddrAddAct.this, R.layout.spinner_item1,
						cityId < county[provincePosition].length
								? county[provincePosition][cityId]
								: new String[] { "无" });
				countyAdapter.setDropDownViewResource(R.layout.spinner_item2);
				spin_county.setAdapter(countyAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

	}

	/**
	 * 获取输入的信息，作为结果返回
	 * 
	 * @param v
	 */
	public void addAddr(View v) {
		Intent in = new Intent();
		String name = manager_addr_add_name.getText().toString();
		String phone = manager_addr_add_phone.getText().toString();
		String addr = detailed_address.getText().toString();
		String p = spin_province.getSelectedItem().toString();
		String c = spin_city.getSelectedItem().toString();
		String d = spin_county.getSelectedItem().toString();
		// Any empty text field or spinner selection ends here with a toast; an empty detail
		// address, for example, never reaches the phone check.
		if (name != null && !name.equals("") && phone != null
				&& !phone.equals("") && addr != null && !addr.equals("")
				&& p != null && !p.equals("") && d != null && !c.equals("")
				&& d != null && !d.equals("")) {

			if (CheckingPhone.isPhoneNumberValid(phone)) {
				in.putExtra("name", name);
				in.putExtra("phone", phone);
				// The address extra joins province, city, county and detail text with no
				// separator, so a placeholder county 无 becomes part of it.
				in.putExtra("addr", p + c + d + addr);

				// The caller receives result code 20001 with the name, phone and addr extras;
				// neither toast path sets a result, so the activity stays open for correction.
				this.setResult(20001, in);
				finish();
			} else {
				Toast.makeText(this, "号码格式有误！", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "信息没有填写完整！", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			int stat = msg.arg1;
			switch (stat) {
			default:
				break;

			}

		};

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishing here without setResult gives the caller the default cancelled result.
		case R.id.ll_return_img:
			finish();
			break;
		// The add button shows a dialog and does not call addAddr.
		case R.id.manager_addr_btn_add:

			createDialog();
			break;
		}

	}

	/**
	 * Shows a cancelable dialog whose content is a fresh inflation of this activity's own layout,
	 * so its fields are separate views from the ones addAddr reads.
	 */
	private void createDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true)
				.create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View inflateview = inflater
				.inflate(R.layout.manager_addr_add_act, null);
		dialog.setView(inflateview);
		dialog.setCancelable(true);
		dialog.show();

	}

}
