/*
 * Drives the topic feedback screen end to end against the test server: it signs in, picks a topic
 * through a saved preference, records a voice note, takes and crops a photo, types text and
 * submits. It then checks what the server stored. The static photo list in CompressionBimp and
 * RecordActivity's recording path carry state between screens, so the test checks that both are
 * empty after submitting. The Media provider has to be registered before the activity starts so
 * that the camera step's media scan has somewhere to go.
 */
package com.evrolix.appraise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrolix.urundc.R;

import fragment.ThirdFragmentTest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

public class SubmitFeedbackActivityTest extends ServerTest {

	/** The device's media store: a camera intent's file Uri is scanned into it (MediaStore.scanFile). */
	public static class Media extends ContentProvider {
		/**
		 * Whatever method or argument is asked for, the result holds EXTRA_STREAM set to one fixed
		 * content Uri. The other provider methods return null or 0 and store nothing.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return b;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Clicks the grid item at the position just past the stored photos, which opens a popup
	 * window. It then clicks the camera entry in the latest popup and returns the intent the
	 * activity started, so each call opens one new camera request.
	 */
	static Intent camera(SubmitFeedbackActivity a) {
		shadowOf((AppraiseGridView) a.findViewById(R.id.submit_feedback_act_gridview)).performItemClick(CompressionBimp.localUrl.size());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Builds a synthetic touch at the view's origin with zero down time and event time, and passes
	 * it straight to the view's touch handling, so the record button sees a real press or release.
	 */
	static void press(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void topicFeedbackUploadsTextVoiceAndPhoto() throws Exception {
		// Registered under the "media" authority before any activity exists, so the media scan
		// after the camera result resolves to this provider.
		Robolectric.buildContentProvider(Media.class).create("media");
		ThirdFragmentTest.signIn();
		ActivityController<SubmitFeedbackActivity> c = Robolectric.buildActivity(SubmitFeedbackActivity.class);
		// Written through the not-yet-created activity so it is already stored when setup runs
		// onCreate. Position 1 yields the topic title checked below and the TypeId of 2 in the
		// stored row.
		c.get().getSharedPreferences("ThirdFragmentPosition", 0).edit().putInt("ThirdFragmentPosition", 1).commit();
		SubmitFeedbackActivity a = c.setup().get();
		TextView state = (TextView) a.findViewById(R.id.submit_feedback_act_state);
		assertEquals("关于送餐时间", ((TextView) a.findViewById(R.id.submit_feedback_act_back)).getText().toString());
		assertEquals("未录音", state.getText().toString());

		a.findViewById(R.id.submit_feedback_act_huatong).performClick();
		RecordActivity rec = Robolectric.buildActivity(RecordActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		press(rec.findViewById(R.id.record), MotionEvent.ACTION_DOWN);
		// Advances the main looper by two seconds between press and release, so the recording has
		// a nonzero length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		press(rec.findViewById(R.id.record), MotionEvent.ACTION_UP);
		// The recorded-state label changes only after this pause and resume, which the next
		// assertion depends on.
		c.pause().resume();
		assertEquals("已录音", state.getText().toString());

		// A cancelled camera result must start nothing, while an OK result is followed by a crop
		// request.
		shadowOf(a).receiveResult(camera(a), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(a).receiveResult(camera(a), Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		// The crop result carries a 250 by 250 bitmap as the "data" extra, which the activity
		// saves to a file and adds to the photo list.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(1, CompressionBimp.localUrl.size());
		// These saved bytes are compared later with the file the server received.
		byte[] saved = Files.readAllBytes(Paths.get(CompressionBimp.localUrl.get(0)));

		((EditText) a.findViewById(R.id.submit_feedback_act_edittext)).setText("送餐太慢了");
		c.pause().resume();
		a.findViewById(R.id.submit_feedback_act_submit).performClick();
		waitFor(() -> ShadowToast.showedToast("评论成功,感谢您提出宝贵意见^_^"));
		assertTrue(a.isFinishing());
		// Both static lists are cleared on success, so the next test does not inherit this photo
		// or recording.
		assertTrue(CompressionBimp.localUrl.isEmpty() && RecordActivity.recordPath.isEmpty());
		JSONObject row = server.store.table("comments").get(0);
		assertEquals("送餐太慢了", row.getString("Content"));
		assertEquals(2, row.getInt("TypeId"));
		assertEquals("101", row.getString("CustomerID"));
		assertEquals("张三", row.getString("CustomerName"));
		assertEquals("4f5815ff02b8752db500000b", row.getString("CompanyId"));
		// The first six characters of the stored image path are dropped to get the key under which
		// the test server's store keeps the uploaded file.
		assertArrayEquals(saved, server.store.file(row.getString("image_0").substring(6)));
		assertTrue(row.has("audio_0"));
	}
}
