/*
 * Shows the activity_rule layout and closes the screen when the rule_return_te text is tapped.
 */
package com.evrolix.urundc.query;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrolix.urundc.R;

public class RuleActivity extends Activity {
	
	private TextView rule_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		
		rule_return =(TextView) findViewById(R.id.rule_return_te);
		rule_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Closes this activity without setting any result.
				finish();
			}
		});
	}

}
