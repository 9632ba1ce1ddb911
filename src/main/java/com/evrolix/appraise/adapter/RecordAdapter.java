/*
 * Adapts a list of recorded audio clips for a ListView, where each entry is a map holding a "time"
 * Integer and a "path" String. Each row's text width grows with the clip's duration. A tap plays
 * the clip with a looping speaker animation, and a long press asks before deleting both the file
 * and the row. One MediaPlayer, one animation and the playState flag are shared by all rows, so a
 * tap is ignored while a clip is playing, until the completion listener clears the flag.
 */
package com.evrolix.appraise.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolix.urundc.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class RecordAdapter extends BaseAdapter {
	private AnimationDrawable animationDrawable;
	private MediaPlayer mediaPlayer;
	/**
	 * Set true only after playback starts, and cleared only by the completion listener; while it
	 * is true, every play tap is ignored.
	 */
	private boolean playState = false;//判断是否正在播放
	private Context context;
	/**
	 * getView casts "time" to Integer and "path" to String, and deletion removes entries from this
	 * same list in place.
	 */
	private List<Map<String, Object>> listPath;
	
	
	
	public RecordAdapter(Context context, List<Map<String, Object>> listPath) {
		this.context = context;
		this.listPath = listPath;
	}
	
	@Override
	public int getCount() {
		return listPath == null ? 0 : listPath.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return listPath == null ? null : listPath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cached in the row's tag so that a recycled convertView skips the findViewById lookups.
	 */
	private class ViewHolder {
		TextView audio_recorder_start;
		TextView audio_recorder_time;
		ImageView audio_recorder_laba;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.record_adp_xml, null);
			holder = new ViewHolder();
			holder.audio_recorder_start = (TextView) convertView.findViewById(R.id.audio_recorder_start);
			holder.audio_recorder_time = (TextView) convertView.findViewById(R.id.audio_recorder_time);
			holder.audio_recorder_laba = (ImageView) convertView.findViewById(R.id.audio_recorder_laba);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map_appraise = getItem(position);
		// Unboxing throws a NullPointerException if an entry has no "time" value.
		int time = (Integer) map_appraise.get("time");
		final String path = (String) map_appraise.get("path");
		setUI(holder.audio_recorder_start, holder.audio_recorder_time, time, path);
		// The listeners are set again on every bind, so a recycled row plays and deletes the clip
		// of its current position, not the one it first showed.
		startPlay(holder.audio_recorder_start, path, holder.audio_recorder_laba);
		textViewOnLongClick(holder.audio_recorder_start, position);
		return convertView;
	}

	/** 在上一个听见录音的地方设置长点件事件 */
	private void textViewOnLongClick(TextView audio_recorder_start,final int position) {
		audio_recorder_start.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle("提示");
				dialog.setMessage("你确定要删除该条语音吗？");
				dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The path is looked up by position when the dialog is confirmed. The file
						// is deleted first, then the entry is removed, and notifyDataSetChanged
						// rebinds the rows so their listeners get the shifted positions.
						String path = (String) listPath.get(position).get("path");
						deletFile(path);
						listPath.remove(position);
						notifyDataSetChanged();
					}
				});
				dialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.create().show();
				// Returning true consumes the long press, so the click listener does not also
				// start playback.
				return true;
			}
		});
	}

	/**
	 * 
	 * @param textStart
	 *            发出录音的文本控件,设置能见的录音长度
	 * @param textTime
	 *            发出录音的文本控件,设置录音的时间长度
	 * @param time
	 *            录音时长
	 * @param path
	 *            录音保存在SD卡的路径
	 */
	@SuppressWarnings("deprecation")
	private void setUI(TextView textStart, TextView textTime, int time, String path) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Example: on a display 1080 wide, width is 930 and unitWidth is 15. A time of 10 gives
		// 15*10+150 = 300, a time of 50 gives 15*50+80 = 830, and a time of 2 or less gives a
		// fixed 150.
		int width = wm.getDefaultDisplay().getWidth()- 150;
		if(time <= 2){
			textStart.setWidth(150);
			textTime.setText(time+"”");
		}else{
			int unitWidth = width / 60;
			int lastWidth;
			if(time > 40){
				lastWidth = unitWidth * time + 80;
			}else{
				lastWidth = unitWidth * time + 150;
			}
			textStart.setWidth(lastWidth);
			textTime.setText(time+"”");
		}
	}

	/**
	 * 点击开始播放，发出录音的textView
	 * 
	 * @param textView发出录音的textView
	 * @param path
	 *            保存录音的路径，比如SD卡
	 * @param imageView
	 */
	private void startPlay(TextView textView, final String path, final ImageView imageView) {
		textView.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("resource")
			@Override
			public void onClick(View v) {
				// The existence check is on the parent directory. If the file itself is missing,
				// setDataSource or prepare throws, the catch only prints the trace, and playState
				// stays false.
				File file = new File(path).getParentFile();
				if (file.exists() && !playState) {
					if (mediaPlayer != null) {
						// The previous player is released before a new one is made, so at most one
						// player holds native resources.
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					try {
						mediaPlayer.setDataSource(path);
						// prepare is synchronous and blocks the UI thread until the file is ready.
						mediaPlayer.prepare();
						mediaPlayer.start();
						imageView.setImageResource(R.drawable.audio_recorder_amimation_xml);
						// The cast holds only if the resource set above inflates to an
						// AnimationDrawable.
						animationDrawable = (AnimationDrawable) imageView.getDrawable();
						imageView.setBackgroundDrawable(animationDrawable);
						animationDrawable.setOneShot(false);// true:表示只播放一遍false:循环播放
						animationDrawable.start();
						playState = true;
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// The animation and icon are reset only once per playback, and
								// playState is cleared so the next tap can play.
								if (playState) {
									animationDrawable.stop();
									playState = false;
									imageView.setBackgroundResource(R.drawable.icon_laba_2);
								}
							}
						});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/** 删除文件 */
	private void deletFile(String deleteUrl) {
		// An empty path is skipped. Otherwise the parent directory is created if absent, then the
		// file is deleted, and the delete result is ignored.
		if (!"".equals(deleteUrl)) {
			File file = new File(deleteUrl).getParentFile();
			if (!file.exists()) {
				file.mkdirs();
			}
			/* 获取文件 */
			File f = new File(deleteUrl);
			/* 删除文件*/
			f.delete();
		}
	}
}
