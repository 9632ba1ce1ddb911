/*
 * Shows the name, address and phone of a company whose creation returned status code 222, taken
 * from the "name", "address" and "phone" extras sent by CreateGroupActivity; the back text closes
 * the screen.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolix.urundc.R;

public class CreateGroupFailActivity extends Activity {
	
	private TextView create_group_fail_back;
	private TextView create_group_fail_company_name;
	private TextView create_group_fail_company_address;
	private TextView create_group_fail_company_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.create_group_fail_xml);
		
		create_group_fail_back = (TextView)findViewById(R.id.create_gruoup_fail_back);
		create_group_fail_company_name = (TextView)findViewById(R.id.create_group_fail_company_name);
		create_group_fail_company_address = (TextView)findViewById(R.id.create_group_fail_company_address);
		create_group_fail_company_phone = (TextView)findViewById(R.id.create_group_fail_company_phone);
		

		// CreateGroupActivity does not finish before opening this screen, so back returns to the
		// filled-in form.
		create_group_fail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
	
		final Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String address = intent.getStringExtra("address");
		String phone = intent.getStringExtra("phone");
		
		create_group_fail_company_name.setText(name);
		create_group_fail_company_address.setText(address);
		create_group_fail_company_phone.setText(phone);
		
	}
}
