/*
 * Shows the rules layout, and tapping the return text finishes the activity.
 */
package com.evrolix.urundc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class RuleActivity extends Activity {
	private TextView rule_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule);
		rule_return = (TextView) findViewById(R.id.rule_return_te);
		rule_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RuleActivity.this.finish();
			}
		});
	}

}
