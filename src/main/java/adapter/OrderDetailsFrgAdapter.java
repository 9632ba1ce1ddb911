/*
 * Feeds a list view from a list of maps, drawing each map into a reused row of three text views.
 * The sign string given at construction decides which keys are read. "Details" shows the dish
 * name, the quantity after "x " and the price after "￥ ". "Actives" shows a name, and puts a
 * description in the price slot in an accent color. addData appends more maps and refreshes the
 * list.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrolix.urundc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderDetailsFrgAdapter extends BaseAdapter
{

    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Compared with equals on every getView call, so it must not be null.
     */
    private String  sign;

    public OrderDetailsFrgAdapter(Context context, List<Map<String, Object>> list, String sign)
    {
        this.context = context;
        this.list = list;
        this.sign = sign;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list view shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Map<String, Object> getItem(int position)
    {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // View-holder pattern: the first inflation caches the three lookups in the view's tag, and
        // recycled rows reuse them without another findViewById.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.order_details_frg_listview_xml, null);
            holder = new ViewHolder();
            holder.frg_listview_name = (TextView) convertView.findViewById(R.id.frg_listview_name);
            holder.frg_listview_sum = (TextView) convertView.findViewById(R.id.frg_listview_sum);
            holder.frg_listview_price = (TextView) convertView.findViewById(R.id.frg_listview_price);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = getItem(position);
        if (sign.equals("Details"))
        {
            // Map values are cast to String, so these keys must hold Strings, or the cast throws
            // ClassCastException.
            holder.frg_listview_name.setText((String) map.get("dish_name"));
            holder.frg_listview_sum.setText("x " + (String) map.get("dish_num"));
            holder.frg_listview_price.setText("￥ " + (String) map.get("dish_price"));
        } else if (sign.equals("Actives"))
        {
            holder.frg_listview_name.setText((String) map.get("name"));
            holder.frg_listview_price.setText((String) map.get("description"));
            holder.frg_listview_price.setTextColor(Color.parseColor("#f7613b"));
        }
        return convertView;

    }

    public void addData(List<Map<String, Object>> listStr)
    {
        // Creates a list only when none was given. Otherwise it appends straight into the list
        // passed to the constructor, which the caller sees too.
        if (list == null)
        {
            list = new ArrayList<Map<String, Object>>();
        }
        list.addAll(listStr);
        notifyDataSetChanged();
    }

    private class ViewHolder
    {
        TextView frg_listview_name;
        TextView frg_listview_sum;
        TextView frg_listview_price;

    }

}
