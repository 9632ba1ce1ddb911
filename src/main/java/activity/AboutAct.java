/*
 * Shows a fixed About screen: onCreate inflates the layout and sets the header title in code, and
 * the header's return area closes the activity through the shared click handler.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolix.urundc.R;

/**
 * 关于我们
 * 
 */
public class AboutAct extends Activity implements View.OnClickListener{

	LinearLayout ll_return_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_act);
		
	
		
		ll_return_img= (LinearLayout)findViewById(R.id.ll_return_img);
		
		ll_return_img.setOnClickListener(this);
		
		
		TextView tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("关于我们");
		
	

	

	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The return area is the only view registered with this listener, so this is the one case
		// handled.
		case R.id.ll_return_img:
			
			
			this.finish();
			break;
			
		
		
		}
		
		
	}
	
	
	
}
