/*
 * Lists five feedback topics and, when one is tapped, opens IdeaSubmitActivity with the tapped
 * row's index as the "position" extra.
 */
package activity;

import adapter.IdeaResponseAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import java.util.ArrayList;
import java.util.List;

public class IdeaResponseActivity extends Activity implements AdapterView.OnItemClickListener {

	private TextView    idea_response_back ;          //返回
	private ListView 	idea_response_listview ;      //意见反馈listview
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.idea_response_xml);
		
		idea_response_back = (TextView) IdeaResponseActivity.this.findViewById(R.id.idea_response_back) ;
		
		idea_response_listview = (ListView) IdeaResponseActivity.this.findViewById(R.id.idea_response_listview) ;
		// The activity is its own item listener, handled in onItemClick below.
		idea_response_listview.setOnItemClickListener(this);
		IdeaResponseAdapter adapter = new IdeaResponseAdapter(IdeaResponseActivity.this, getData());
		idea_response_listview.setAdapter(adapter);
		
		//返回
		idea_response_back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				IdeaResponseActivity.this.finish();
			}
		});
	}
	/**
	 * 意见反馈listview数据
	 * @return
	 */
    private List<String> getData()
    {
    	// The order here defines the position sent on tap, and IdeaSubmitActivity maps 0 to 4 back
    	// to the same titles and to typeId position+1, so reordering or inserting entries must
    	// change both screens together.
    	List<String> data = new ArrayList<String>() ;
    
		data.add("关于APP");
		data.add("关于送餐时间");
		data.add("关于菜式");
		data.add("关于价格");
		data.add("关于活动");
		
		return data;
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(IdeaResponseActivity.this,IdeaSubmitActivity.class) ;
		// position is the zero-based row index, e.g. 2 for the dishes topic.
		intent.putExtra("position", position);
		startActivity(intent);
	}

}
