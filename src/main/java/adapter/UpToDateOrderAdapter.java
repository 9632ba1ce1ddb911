/*
 * Shows orders as rows, each holding a nested ChildListView of that order's dishes, read from its
 * "Details" array. The last dish row of an order also shows the part of CreateTime before its last
 * space. Each dish's checkbox state is stored in the dish JSONObject itself under "isChecked".
 * That state outlives the row views, which are rebuilt on each bind. selectVegtable later walks
 * every order and collects the names of checked dishes.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrolix.urundc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.ChildListView;

public class UpToDateOrderAdapter extends BaseAdapter
{
    private Context context;

    /**
     * Array of order objects; each needs a "Details" array and a "CreateTime" value.
     */
    private JSONArray array;

    public UpToDateOrderAdapter(Context context, JSONArray array)
    {
        this.context = context;
        this.array = array;
    }

    @Override
    public int getCount()
    {
        return array == null ? 0 : array.length();
    }

    @Override
    public JSONObject getItem(int position)
    {
        // Returns null when the array is null or the index holds no JSON object; the exception is
        // only logged.
        JSONObject object = null;
        try
        {
            if (array != null)
            {
                object = array.getJSONObject(position);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FatherViewHolder holder = null;
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.uptodate_order_adp_xml, null);
            holder = new FatherViewHolder();
            holder.uptodate_adp_child_listview = (ChildListView) convertView
                    .findViewById(R.id.uptodate_adp_child_listview);
            convertView.setTag(holder);
        } else
        {
            holder = (FatherViewHolder) convertView.getTag();
        }
        JSONObject objItem = getItem(position);
        try
        {
            JSONArray arr = objItem.getJSONArray("Details");
            String createTime = objItem.get("CreateTime").toString();
            // Keeps everything before the last space, e.g. "a b c" gives "a b". CreateTime must
            // contain a space: with none, lastIndexOf is -1 and substring throws
            // StringIndexOutOfBoundsException, which this catch does not handle.
            String time = createTime.substring(0, createTime.lastIndexOf(" "));
            // A new child adapter is built on every bind, so the nested list always reflects the
            // current Details array and its stored flags.
            holder.uptodate_adp_child_listview.setAdapter(new ChildUpToDateAdapter(context, arr, time));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Lists one order's dishes. It shares the dish JSONObjects with the outer array, so check
     * changes reach selectVegtable.
     */
    private class ChildUpToDateAdapter extends BaseAdapter
    {
        private Context     mContext;
        private JSONArray   childArray;
        private String time;

        public ChildUpToDateAdapter(Context mContext, JSONArray childArray, String time)
        {
            this.mContext = mContext;
            this.childArray = childArray;
            this.time = time;
        }

        @Override
        public int getCount()
        {
            return childArray == null ? 0 : childArray.length();
        }

        @Override
        public Object getItem(int position)
        {
            JSONObject object=null;
            try
            {
                if (childArray!=null){
                    object = childArray.getJSONObject(position);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a fresh row every time instead of reusing convertView, so each row gets its
            // own new checkbox and listener.
            View view = View.inflate(mContext, R.layout.uptodate_order_adp_childlistview_xml, null);
            CheckBox uptodate_adp_select = (CheckBox) view.findViewById(R.id.uptodate_adp_select);
            TextView uptodate_adp_time = (TextView) view.findViewById(R.id.uptodate_adp_time);

            JSONObject obj = null;
            try
            {
                obj = childArray.getJSONObject(position);
                uptodate_adp_select.setText(obj.getString("FoodName"));

                // only the last dish of an order shows the order time
                if (childArray.length() - 1 == position)
                {
                    uptodate_adp_time.setText(time);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }


            // The listener is attached before the saved state is restored. Restoring a checked
            // state fires it, which writes the same true value back into obj.
            checkClick(uptodate_adp_select, obj);
            try
            {
                // getBoolean throws when the key is missing. So for a dish never toggled, the
                // catch is the normal path and leaves the box unchecked.
                boolean isChecked = obj.getBoolean("isChecked");
                uptodate_adp_select.setChecked(isChecked);
            } catch (JSONException e)
            {
                uptodate_adp_select.setChecked(false);
            }
            return view;
        }
    }

    private class FatherViewHolder
    {
        ChildListView uptodate_adp_child_listview;
    }

    /**
     * Writes each toggle into the dish object held by the adapter's array, which is where
     * selectVegtable reads it.
     */
    private void checkClick(final CheckBox checkBox, final JSONObject obj)
    {
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                try
                {
                    obj.put("isChecked", isChecked);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds a string of checked dish names, each wrapped in '#', e.g. checked "A" then "B" gives
     * "#A##B#". It returns "" when nothing is checked. The array must not be null. A JSON error
     * aborts the rest of that order only, and later orders are still scanned.
     */
    public String selectVegtable()
    {
        String selectData = "";
        int length = array.length();
        for (int i = 0; i < length; i++)
        {
            try
            {
                JSONArray arr = array.getJSONObject(i).getJSONArray("Details");
                int arrLength = arr.length();
                for (int x = 0; x < arrLength; x++)
                {
                    JSONObject childObj = arr.getJSONObject(x);
                    // optBoolean gives false when the dish was never toggled.
                    boolean bool = childObj.optBoolean("isChecked");
                    if (bool)
                    {
                        selectData += "#" + childObj.getString("FoodName") + "#";
                    }

                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        return selectData;

    }
}
