/*
 * Expandable list for rating dishes. Each group is a dish JSON object with a name, a "Score" and
 * an optional "Labels" array. A group has exactly one child, a grid of label checkboxes, when
 * Labels is non-empty. User edits are written back into the JSON objects in array: star score,
 * expansion flag "groupClick" and each label's "isChecked". getResult then reads those same
 * objects to build the submission array. Row views are recycled through holders that store
 * themselves in the view's tag.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrolix.urundc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.OrderGridView;

public class VegetableAppriseAdapter extends BaseExpandableListAdapter
{

    private Context    context;
    /**
     * Mutated in place by the rating, click and checkbox listeners, so it holds the user's edits.
     */
    public JSONArray array;

    public VegetableAppriseAdapter(Context context, JSONArray array)
    {
        this.context = context;
        this.array = array;
    }

    @Override
    public int getGroupCount()
    {
        return array == null ? 0 : array.length();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        JSONArray labelsArray = getGroup(groupPosition).optJSONArray("Labels");

        // The whole Labels array forms one child row, so the count is 0 or 1.
        return labelsArray == null || labelsArray.length() <= 0 ? 0 : 1;
    }

    @Override
    public JSONObject getGroup(int groupPosition)
    {
        // optJSONObject gives null for an index out of range or a non-object entry, not an
        // exception.
        return array == null ? null : array.optJSONObject(groupPosition);
    }

    @Override
    public JSONArray getChild(int groupPosition, int childPosition)
    {
        JSONObject group = getGroup(groupPosition);
        // childPosition is ignored; the single child is the group's whole Labels array.
        return group == null ? null : group.optJSONArray("Labels");
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent)
    {
        GroupViewHolder holder;
        if (convertView == null)
        {
            // The holder constructor inflates the layout and tags the view with itself, which is
            // what makes the getTag call below work for recycled views.
            holder = new GroupViewHolder(R.layout.vegtable_apprise_adp_xml);
        } else
        {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final JSONObject group = getGroup(groupPosition);
        holder.vegtable_apprise_adp_vegtable_name.setText(group.optString("dish_name"));

        // Setting the rating from code calls the listener with fromUser false, which it ignores,
        // so binding does not rewrite Score. The tag tells the listener which dish object to
        // update.
        holder.vegtable_apprise_adp_xingxing.setRating(group.optInt("Score", 0));
        holder.vegtable_apprise_adp_xingxing.setTag(group);

        // The expansion flag lives in the JSON rather than the view because views are recycled
        // across groups. It picks the arrow icon and the row background.
        boolean groupClick = group.optBoolean("groupClick");
        if (groupClick)
        {
            holder.vegtable_apprise_adp_left.setVisibility(View.GONE);
            holder.vegtable_apprise_adp_down.setVisibility(View.VISIBLE);
            holder.vegtable_apprise_adp_linear.setBackgroundColor(Color.parseColor("#E3E3E3"));

        } else
        {
            holder.vegtable_apprise_adp_left.setVisibility(View.VISIBLE);
            holder.vegtable_apprise_adp_down.setVisibility(View.GONE);
            holder.vegtable_apprise_adp_linear.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // parent must be the ExpandableListView for the cast to work. The flag is stored before
        // the group is expanded or collapsed, so the next rebind of this row shows the matching
        // icon and background.
        holder.vegtable_apprise_adp_linear.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ExpandableListView listView = (ExpandableListView) parent;
                if (listView.isGroupExpanded(groupPosition))
                {
                    try
                    {
                        group.put("groupClick", false);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    listView.collapseGroup(groupPosition);
                } else
                {
                    try
                    {
                        group.put("groupClick", true);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    listView.expandGroup(groupPosition);
                }
            }
        });

        int score = group.optInt("Score");
        // A missing Score gives 0, and setScoreState then shows an empty label.
        setScoreState(score, holder.vegtable_apprise_adp_xingji);

        return holder.getConvertView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        ChildViewHolder holder;
        if (convertView == null)
        {
            holder = new ChildViewHolder(R.layout.vegtable_apprise_adp_addview_xml);
        } else
        {
            holder = (ChildViewHolder) convertView.getTag();
        }

        JSONArray child = getChild(groupPosition, childPosition);
        // The grid keeps its FeelAdapter across recycled child rows, so only the data is swapped.
        // Every checkbox shares the one changeListener.
        FeelAdapter adapter1 = (FeelAdapter) holder.vegtable_appraise_gridview.getAdapter();
        if (adapter1 == null)
        {
            adapter1 = new FeelAdapter(context, changeListener);
            holder.vegtable_appraise_gridview.setAdapter(adapter1);
        }
        adapter1.setData(child);

        return holder.getConvertView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Child rows are not selectable as items; taps go to the checkboxes inside the grid.
        return false;
    }

    /**
     * Shows one checkbox per label object. Each box is tagged with its label so the shared
     * listener can write "isChecked" into it.
     */
    private class FeelAdapter extends BaseAdapter
    {
        private JSONArray                                          data;
        private Context                                            context;
        private android.widget.CompoundButton.OnCheckedChangeListener changeListener;

        public FeelAdapter(Context context, android.widget.CompoundButton.OnCheckedChangeListener changeListener)
        {

            this.context = context;
            this.changeListener = changeListener;
        }

        @Override
        public int getCount()
        {
            return data == null ? 0 : data.length();
        }

        @Override
        public JSONObject getItem(int position)
        {
            // data must be set before use; getCount guards null, this does not.
            return data.optJSONObject(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled convertView is already a CheckBox with the listener attached, so the
            // listener is added only when a new box is created.
            CheckBox box = (CheckBox) convertView;
            if (box == null)
            {
                box = new CheckBox(context);
                box.setOnCheckedChangeListener(changeListener);
            }

            JSONObject item = getItem(position);
            // The tag must change before setChecked. A recycled box that changes state fires
            // changeListener, which writes into whatever object is tagged, and a stale tag would
            // mark the previous label.
            box.setTag(item);
            box.setText(item.optString("Name"));
            box.setChecked(item.optBoolean("isChecked", false));
            // The icon is set here too because setChecked only fires the listener when the state
            // actually changes.
            if (box.isChecked())
            {
                box.setButtonDrawable(R.drawable.icon_ok_over);
            } else
            {
                box.setButtonDrawable(R.drawable.icon_ok);
            }
            return box;
        }

        public void setData(JSONArray data)
        {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Inflates a layout with the adapter's context and stores itself as the view's tag, so getTag
     * on a recycled view returns the holder.
     */
    public class BaseViewHolder
    {
        private View convertView;

        public BaseViewHolder(int layoutResId)
        {
            convertView = View.inflate(context, layoutResId, null);
            convertView.setTag(this);
        }

        public View getConvertView()
        {
            return convertView;
        }
    }

    public class GroupViewHolder extends BaseViewHolder
    {
        private LinearLayout   vegtable_apprise_adp_linear;
        private TextView       vegtable_apprise_adp_vegtable_name;
        private RatingBar      vegtable_apprise_adp_xingxing;
        private TextView       vegtable_apprise_adp_xingji;
        private ImageView      vegtable_apprise_adp_left;
        private ImageView      vegtable_apprise_adp_down;

        public GroupViewHolder(int layoutResId)
        {
            super(layoutResId);
            View convertView = getConvertView();
            vegtable_apprise_adp_linear = (LinearLayout) convertView.findViewById(R.id.vegtable_apprise_adp_linear);
            vegtable_apprise_adp_vegtable_name = (TextView) convertView.findViewById(R.id.vegtable_apprise_adp_vegtable_name);
            vegtable_apprise_adp_xingxing = (RatingBar) convertView.findViewById(R.id.vegtable_apprise_adp_xingxing);
            vegtable_apprise_adp_xingji = (TextView) convertView.findViewById(R.id.vegtable_apprise_adp_xingji);
            vegtable_apprise_adp_left = (ImageView) convertView.findViewById(R.id.vegtable_apprise_adp_left);
            vegtable_apprise_adp_down = (ImageView) convertView.findViewById(R.id.vegtable_apprise_adp_down);
            // Attached once per inflated group view; the dish it acts on comes from the rating
            // bar's tag set in getGroupView.
            vegtable_apprise_adp_xingxing.setOnRatingBarChangeListener(ratingBarListener);
        }
    }

    public class ChildViewHolder extends BaseViewHolder
    {
        public OrderGridView vegtable_appraise_gridview;

        public ChildViewHolder(int layoutResId)
        {
            super(layoutResId);
            vegtable_appraise_gridview = (OrderGridView) getConvertView().findViewById(R.id.vegtable_appraise_gridview);
        }

    }

    /**
     * 评分
     */
    private RatingBar.OnRatingBarChangeListener ratingBarListener = new RatingBar.OnRatingBarChangeListener()
    {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
        {
            if (fromUser)
            {
                JSONObject item = (JSONObject) ratingBar.getTag();
                // Reads progress rather than the float rating. Progress 1 through 5 is stored as
                // is, and any other value, including 0, is stored as 0.
                int rate = ratingBar.getProgress();
                switch (rate)
                {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        break;
                    default:
                        rate = 0;
                        break;
                }
                try
                {
                    item.put("Score", rate);
                    // Rebinding the groups refreshes the text label that setScoreState derives
                    // from Score.
                    notifyDataSetChanged();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Scores 1 to 5 each map to one fixed text label; any other score clears the text.
     */
    private void setScoreState(int score, TextView vegtable_apprise_adp_xingji)
    {
        String result;
        switch (score)
        {
            case 1:
                result = "难 吃";
                break;
            case 2:
                result = "一 般";
                break;
            case 3:
                result = "尚 可";
                break;
            case 4:
                result = "不 错";
                break;
            case 5:
                result = "好极了";
                break;
            default:
                result = "";
                break;
        }
        vegtable_apprise_adp_xingji.setText(result);
    }

    /**
     * One listener shared by every label checkbox. It finds its label through the box's tag, saves
     * the box's checked state there and swaps the check icon.
     */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            try
            {
                JSONObject item = (JSONObject) buttonView.getTag();
                if (item != null)
                {
                    item.put("isChecked", ((CheckBox) buttonView).isChecked());
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            if (isChecked)
            {
                ((CheckBox) buttonView).setButtonDrawable(R.drawable.icon_ok_over);
            } else
            {
                ((CheckBox) buttonView).setButtonDrawable(R.drawable.icon_ok);
            }
        }
    };

    /**
     * Builds one entry per dish that has a checked label or a non-zero score. For example, with
     * labels Id "3" and "7" checked, Items is "3,7": each Id is prefixed with a comma and
     * substring(1) drops the first one. A dish with no checked labels and Score 0 is left out.
     */
    public JSONArray getResult()
    {
        JSONArray scores = new JSONArray();
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++)
        {
            JSONObject group = getGroup(i);
            // childPosition 0 simply returns the group's whole Labels array, or null when there is
            // none.
            JSONArray child = getChild(i, 0);
            int childrenCount = child == null ? 0 : child.length();
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j < childrenCount; j++)
            {
                JSONObject item = child.optJSONObject(j);
                if (item.optBoolean("isChecked", false))
                {
                    // Labels never toggled count as unchecked through the false default.
                    builder.append("," + item.optString("Id"));
                }
            }
            JSONObject object = new JSONObject();
            try
            {
                if (builder.length() > 0)
                {
                    object.put("Items", builder.substring(1));
                    object.put("OrderDetailID", group.optString("detailId"));
                    object.put("Score", group.optInt("Score", 0));
                    scores.put(object);
                } else
                {
                    int score = group.optInt("Score", 0);
                    if (score != 0)
                    {
                        object.put("Items", "");
                        object.put("OrderDetailID", group.optString("detailId"));
                        object.put("Score", score);
                        scores.put(object);
                    }
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        return scores;
    }
}
