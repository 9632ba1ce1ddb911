/*
 * Shows each string of the list in the item text view of the feedback row layout, one row per
 * string.
 */
package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evrolix.urundc.R;

import java.util.List;

/** One text row per feedback topic. */
public class IdeaResponseAdapter extends ArrayAdapter<String> {

	public IdeaResponseAdapter(Context context, List<String> data) {
		super(context, R.layout.idea_response_listview_xml, R.id.idea_response_adapter_item, data);
	}
}
