/*
 * Backs both picker grids with one adapter. An ImageBucket row shows its first image with the
 * album name and count; an ImageItems row shows its image and ticks the optional isselected box.
 * Every thumbnail comes from AlbumHelper's cache, scaled for a side of 150.
 */
package picupload.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import java.util.List;

/**
 * 相册（ImageBucket：封面 image、name、count）或图片（ImageItems：image，可选的 isselected）的网格
 */
public class AlbumAdapter extends BaseAdapter {
    private Context context;
    private int layout;
    private List<?> list;

    public AlbumAdapter(Context context, int layout, List<?> list) {
        this.context = context;
        this.layout = layout;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused as is; this is only correct because each adapter holds one
            // item layout.
            convertView = View.inflate(context, layout, null);
        }
        ImageItems item;
        if (list.get(position) instanceof ImageBucket) {
            ImageBucket bucket = (ImageBucket) list.get(position);
            // The first image is the album cover; AlbumHelper creates a bucket only together with
            // its first image, so the list is never empty.
            item = bucket.imageList.get(0);
            ((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
            ((TextView) convertView.findViewById(R.id.count)).setText(bucket.count + "张");
        } else {
            // Any element that is not an ImageBucket is assumed to be an ImageItems and is cast.
            item = (ImageItems) list.get(position);
            CheckBox isselected = (CheckBox) convertView.findViewById(R.id.isselected);
            // A layout without the isselected view skips the checkbox.
            if (isselected != null) {
                isselected.setChecked(item.isSelected);
            }
        }
        ((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(AlbumHelper.thumbnail(item.imagePath, 150));
        return convertView;
    }
}
