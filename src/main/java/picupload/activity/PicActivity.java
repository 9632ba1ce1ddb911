/*
 * Picks one local image in two levels inside one activity: first a grid of albums, then a grid of
 * one album's images. Tapping an image sends its path back as headerImg to the existing
 * UserDetailInfoAct and closes this screen. Back moves from images to albums before leaving.
 */
package picupload.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import java.util.List;

import login.userInfo.UserDetailInfoAct;
import picupload.tools.AlbumAdapter;
import picupload.tools.AlbumHelper;
import picupload.tools.ImageBucket;

/**
 * 从本地相册选一张图片作头像，路径以 headerImg 交回 UserDetailInfoAct
 */
public class PicActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Loaded once in onCreate and reused whenever the album grid is shown again.
     */
    private List<ImageBucket> buckets;
    /** 正在看的相册，null 时显示相册列表 */
    private ImageBucket bucket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buckets = AlbumHelper.getImagesBucketList(this);
        // The album grid is shown even when empty, so the toast appears over an empty grid.
        showBuckets();
        if (buckets.isEmpty()) {
            Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
        }
    }

    private void showBuckets() {
        bucket = null;
        // Clearing bucket first makes the next tap and back press act at album level.
        show(R.layout.activity_image_bucket, R.layout.item_image_bucket, buckets);
    }

    private void show(int layout, int item, List<?> list) {
        // Each level replaces the whole layout and gets a new adapter, so recycled views are never
        // shared between the two item layouts.
        setContentView(layout);
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new AlbumAdapter(this, item, list));
        gridview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null bucket means the tap picked an album; otherwise it picked an image in the current
        // album.
        if (bucket == null) {
            bucket = buckets.get(position);
            show(R.layout.activity_image_grid, R.layout.item_image_grid, bucket.imageList);
        } else {
            // UserDetailInfoAct 在 onNewIntent 里换上这个 intent，onStart 时上传
            Intent intent = new Intent(this, UserDetailInfoAct.class);
            intent.putExtra("headerImg", bucket.imageList.get(position).imagePath);
            // Together these flags bring back the running UserDetailInfoAct instead of stacking a
            // new one, and drop anything above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // In an album, back returns to the album grid instead of closing the activity.
        if (bucket != null) {
            showBuckets();
        } else {
            super.onBackPressed();
        }
    }
}
