/*
 * Shows each string of the list in the school text view of the student ordering row layout, one
 * row per string.
 */
package activity;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evrolix.urundc.R;

import java.util.List;

/** One row per school. */
public class ListViewAdapter extends ArrayAdapter<String> {

	public ListViewAdapter(Context context, List<String> data) {
		super(context, R.layout.student_ordering_item, R.id.school, data);
	}
}
