/*
 * Hold-to-talk recorder: pressing the record view starts a MediaRecorder that writes AMR-NB to a
 * file under urundc/record named by the current time, and shows a dialog whose text counts the
 * seconds through a self-reposting tick. Releasing, cancelling, reaching the 60-second limit or
 * pausing all call stopRecord. It keeps the clip only when stop succeeded and at least one whole
 * second passed, and appends {path, time} to recordPath, which RecordAdapter shows. The recorder
 * field also serves as the recording flag: release nulls it, so any later stopRecord call returns
 * at once.
 */
package com.evrolix.appraise;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.appraise.adapter.RecordAdapter;
import com.evrolix.urundc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按住说话录一段语音（最长 60 秒），录好的加入 recordPath
 */
public class RecordActivity extends Activity implements OnClickListener, OnTouchListener, MediaRecorder.OnInfoListener {
	/** 录音列表，每项 "path" 文件路径、"time" 秒数；评价和反馈界面持有同一个列表，只增删不重新赋值 */
	public static final List<Map<String, Object>> recordPath = new ArrayList<Map<String, Object>>();

	private RecordAdapter adapter;
	private MediaRecorder recorder;
	private FileOutputStream out;
	private File file;
	private long startTime;
	private Dialog dialog;
	private TextView record_act_dialog;
	private Handler handler = new Handler();
	/**
	 * Shows whole elapsed seconds (2500 ms shows 2) and reposts itself every second until
	 * stopRecord removes it.
	 */
	private Runnable tick = new Runnable() {
		public void run() {
			record_act_dialog.setText("正在录音 " + (SystemClock.elapsedRealtime() - startTime) / 1000 + "”");
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_act_xml);
		findViewById(R.id.record_back).setOnClickListener(this);
		findViewById(R.id.record).setOnTouchListener(this);
		adapter = new RecordAdapter(this, recordPath);
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopRecord();
			break;
		default:
			break;
		}
		// Returning true consumes the DOWN, so the matching UP or CANCEL is delivered here as
		// well.
		return true;
	}

	private void startRecord() {
		File dir = new File(Environment.getExternalStorageDirectory(), "urundc/record");
		dir.mkdirs();
		file = new File(dir, System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			out = new FileOutputStream(file);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(out.getFD());
			recorder.setMaxDuration(60 * 1000);
			recorder.setOnInfoListener(this);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On any setup failure the recorder is released and the empty file deleted; recorder
			// is then null, so the UP that follows does nothing.
			release();
			file.delete();
			Toast.makeText(this, "录音失败，请检查麦克风", Toast.LENGTH_SHORT).show();
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.record_act_dialog_xml);
		// Keeps the dialog from taking touch events, so the ongoing gesture stays with the record
		// view.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		dialog.setCancelable(false);
		record_act_dialog = (TextView) dialog.findViewById(R.id.record_act_dialog);
		dialog.show();
		tick.run();
	}

	/** 松手、录满 60 秒或离开界面时结束；不足 1 秒的不要 */
	private void stopRecord() {
		if (recorder == null) {
			return;
		}
		handler.removeCallbacks(tick);
		dialog.dismiss();
		// Seconds are truncated: 900 ms gives 0 and the clip is dropped, while 1999 ms gives 1 and
		// it is kept.
		int time = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		boolean done = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			done = false;
		}
		release();
		if (done && time >= 1) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", file.getPath());
			map.put("time", time);
			recordPath.add(map);
			adapter.notifyDataSetChanged();
		} else {
			file.delete();
			Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
		}
	}

	private void release() {
		recorder.release();
		recorder = null;
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		out = null;
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			stopRecord();
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen ends any recording in progress, which frees the microphone and closes
		// the file.
		stopRecord();
		super.onPause();
	}
}
