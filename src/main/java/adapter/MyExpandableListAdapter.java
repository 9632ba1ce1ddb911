/*
 * Adapts an array of question strings and a parallel array of answer arrays to an
 * ExpandableListView, where children[i] holds the lines of group i. Group rows and child rows
 * share one helper, which inflates its layout when no view is recycled and then sets the text.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evrolix.urundc.R;

/** Questions as groups, their answer lines as children. */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private String[] groups;
	/**
	 * Must have at least as many rows as groups, or getChildrenCount throws for the missing group.
	 */
	private String[][] children;

	public MyExpandableListAdapter(Context context, String[] groups, String[][] children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children[groupPosition].length;
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only unique within their group; BaseExpandableListAdapter combines them
		// with the group id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return text(convertView, R.layout.ex_adapter_group_xml, R.id.group_textview, getGroup(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return text(convertView, R.layout.ex_adapter_child_xml, R.id.chile_textview, getChild(groupPosition, childPosition));
	}

	private View text(View convertView, int layout, int id, String text) {
		if (convertView == null) {
			convertView = View.inflate(context, layout, null);
		}
		((TextView) convertView.findViewById(id)).setText(text);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answer lines are never enabled for selection.
		return false;
	}
}
