/*
 * Two-level photo picker in one activity. showGroups lists the albums from AlbumHelper, tapping an
 * album swaps the content view to its images through showChildren, and the bucket field records
 * which level is showing. Each pick is stored in ImageItems.isSelected, so picks survive moving
 * between albums, and selected() gathers them from every bucket. Finish compresses the picked
 * paths on a background thread; the handler then appends the results to CompressionBimp.localUrl
 * and returns to the activity class passed in the "class" extra.
 */
package com.evrolix.appraise;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import java.util.ArrayList;
import java.util.List;

import picupload.tools.AlbumAdapter;
import picupload.tools.AlbumHelper;
import picupload.tools.ImageBucket;
import picupload.tools.ImageItems;

/**
 * 从本地相册多选图片，压缩后加入 CompressionBimp.localUrl，再回到 extra "class" 指定的界面
 */
public class SelectGroupPhotoActivity extends Activity implements OnItemClickListener, OnClickListener {
	private List<ImageBucket> buckets;
	/** 正在看的相册，null 时显示相册列表 */
	private ImageBucket bucket;
	private AlbumAdapter adapter;
	private TextView select_child_photo_finish;
	private ProgressDialog dialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Runs on the main thread after compression; paths that failed to compress were
			// already left out, so this list can be shorter than the selection.
			CompressionBimp.localUrl.addAll((List<String>) msg.obj);
			dialog.dismiss();
			// The "class" extra must hold a Class; FLAG_ACTIVITY_CLEAR_TOP closes any activities
			// above an existing instance of that screen.
			Intent intent = new Intent(SelectGroupPhotoActivity.this, (Class<?>) getIntent().getSerializableExtra("class"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buckets = AlbumHelper.getImagesBucketList(this);
		showGroups();
	}

	private void showGroups() {
		// Nulling bucket first tells onItemClick and onBackPressed that the album list is showing.
		bucket = null;
		setContentView(R.layout.select_group_photo_act_xml);
		findViewById(R.id.select_group_photo_back).setOnClickListener(this);
		GridView gridview = (GridView) findViewById(R.id.select_group_photo_gridview);
		gridview.setAdapter(new AlbumAdapter(this, R.layout.select_group_photo_adp_xml, buckets));
		gridview.setOnItemClickListener(this);
	}

	private void showChildren(ImageBucket group) {
		bucket = group;
		setContentView(R.layout.select_child_photo_act_xml);
		findViewById(R.id.select_child_photo_back).setOnClickListener(this);
		select_child_photo_finish = (TextView) findViewById(R.id.select_child_photo_finish);
		select_child_photo_finish.setOnClickListener(this);
		GridView gridview = (GridView) findViewById(R.id.select_child_photo_gridview);
		adapter = new AlbumAdapter(this, R.layout.select_child_photo_adp_xml, bucket.imageList);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		// The count covers picks in every album, not just the one on screen.
		select_child_photo_finish.setText("完成(" + selected().size() + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (bucket == null) {
			showChildren(buckets.get(position));
		} else {
			ImageItems item = bucket.imageList.get(position);
			item.isSelected = !item.isSelected;
			adapter.notifyDataSetChanged();
			select_child_photo_finish.setText("完成(" + selected().size() + ")");
		}
	}

	/** 各相册里选中的原图路径 */
	private List<String> selected() {
		List<String> paths = new ArrayList<String>();
		for (ImageBucket group : buckets) {
			for (ImageItems item : group.imageList) {
				if (item.isSelected) {
					paths.add(item.imagePath);
				}
			}
		}
		return paths;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_group_photo_back:
			finish();
			break;
		case R.id.select_child_photo_back:
			showGroups();
			break;
		case R.id.select_child_photo_finish:
			compress(selected());
			break;
		default:
			break;
		}
	}

	private void compress(final List<String> paths) {
		dialog = ProgressDialog.show(this, null, "图片处理中...");
		// Compression decodes and writes files, so it runs off the main thread while the progress
		// dialog is shown.
		new Thread() {
			public void run() {
				List<String> urls = new ArrayList<String>();
				for (String path : paths) {
					String url = CompressionBimp.compress(path);
					if (url != null) {
						urls.add(url);
					}
				}
				handler.obtainMessage(0, urls).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		// Back from inside an album returns to the album list instead of closing the picker.
		if (bucket != null) {
			showGroups();
		} else {
			super.onBackPressed();
		}
	}
}
