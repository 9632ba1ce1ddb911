/*
 * Exercises the screen for rating the dishes of an order: overall and per-dish stars, label
 * choice, a capped comment box, a recorded voice note and camera photos. It then submits to the
 * test server and checks what that leaves behind. Before each test the Media provider is
 * registered under the media store authority so camera hand-offs can resolve a file, and the picks
 * in PhotoObject are cleared. CompressionBimp.localUrl and RecordActivity.recordPath are static
 * lists that outlive any one screen, and the submit test checks that both end empty. The helpers
 * build on each other: camera uses pick to open the photo popup, then answers the capture request
 * and any crop request that follows.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static support.Orders.openOrder;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RatingBar;

import com.evrolix.appraise.CompressionBimp;
import com.evrolix.appraise.PhotoObject;
import com.evrolix.appraise.RecordActivity;
import com.evrolix.appraise.SelectGroupPhotoActivity;
import com.evrolix.urundc.R;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

public class VegetableAppriseActivityTest extends ServerTest {

	/** The device's media store as far as a camera hand-off asks it (targets before R scan the output file). */
	public static class Media extends ContentProvider {
		/**
		 * Answers any call by wrapping the given argument as a file Uri under EXTRA_STREAM; the
		 * method name is ignored.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() {
			// Returning true reports the provider as created, so registration can complete.
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The other operations do nothing: no rows, no type, and nothing is inserted, deleted
			// or updated.
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void noPicksYet() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// cleanList is static, so picks left by an earlier test would otherwise still be present.
		PhotoObject.cleanList();
		signIn("13800138000", "123456");
	}

	static VegetableAppriseActivity show(Intent i) {
		// Runs the screen through its full start-up with the given intent, so views and adapters
		// exist on return.
		return Robolectric.buildActivity(VegetableAppriseActivity.class, i).setup().get();
	}

	/** Sets a rating bar with the arrow key, as a user without a touch screen would. */
	static void rate(RatingBar bar, int stars) {
		// Each right-arrow press adds one step to a bar that starts empty here; four presses give
		// the OrderScore of 4 asserted after submit.
		for (int i = 0; i < stars; i++) {
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
	}

	static View dish(VegetableAppriseActivity a, int i) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.vegtable_apprise_listview);
		// Builds a fresh group view for dish i from the expandable list's adapter rather than
		// reading an on-screen child.
		return list.getExpandableListAdapter().getGroupView(i, false, null, list);
	}

	/** Taps the add tile of the photo grid and one button of the popup it opens. */
	static void pick(VegetableAppriseActivity a, int button) {
		GridView grid = (GridView) a.findViewById(R.id.vegtable_listview_footer_gridview);
		// The add tile is the grid's last cell, at getCount() - 1; clicking it opens the popup
		// whose button is then pressed.
		grid.performItemClick(grid.getChildAt(grid.getCount() - 1), grid.getCount() - 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** Takes a photo with the camera and crops it, unless the camera is left with the given result. */
	static void camera(VegetableAppriseActivity a, int result) {
		pick(a, R.id.item_popupwindows_camera);
		// The camera is started for a result with the image capture action, and the returned
		// intent is fed straight back.
		Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		shadowOf(a).receiveResult(shot, result, null);
		// After a cancel no crop may be started, hence the null check; otherwise the crop answers
		// with a 250 by 250 bitmap under "data".
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		if (crop != null) {
			shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
		}
	}

	@Test
	public void ratesTheDishesWithPhotoAndVoice() throws Exception {
		VegetableAppriseActivity a = show(openOrder("201612050001", 2, "5001"));
		// The header joins the order's two dish names with " ; ".
		assertEquals("红烧肉 ; 米饭", text(a.findViewById(android.R.id.content), R.id.vegtable_apprise_vegtabl_name));
		rate((RatingBar) a.findViewById(R.id.vegtable_apprise_xingxing), 4);
		assertEquals("不 错", text(a.findViewById(android.R.id.content), R.id.vegtable_apprise_xingji));
		View pork = dish(a, 0);
		rate((RatingBar) pork.findViewById(R.id.vegtable_apprise_adp_xingxing), 5);
		// Clicking the dish row's layout shows its label grid, which is then read as child 0 of
		// group 0.
		pork.findViewById(R.id.vegtable_apprise_adp_linear).performClick();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.vegtable_apprise_listview);
		GridView labels = (GridView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		View tasty = labels.getAdapter().getView(0, null, labels);
		tasty.performClick();
		// the list hands the checked box on to the next dish's labels
		GridView rice = (GridView) list.getExpandableListAdapter().getChildView(1, 0, true, labels, list);
		rice.getAdapter().getView(0, tasty, rice);

		EditText comment = (EditText) a.findViewById(R.id.vegtable_listview_footer_edittext);
		// 250 characters go in and 200 remain, so the box caps input at 200 characters.
		comment.setText(new String(new char[250]).replace('\0', '好'));
		assertEquals(200, comment.length());
		comment.setText("红烧肉很香");

		a.findViewById(R.id.vegtable_listview_footer_huatong).performClick();
		// The microphone button starts RecordActivity, which is built here from the started
		// intent.
		Activity rec = Robolectric.buildActivity(RecordActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		View hold = rec.findViewById(R.id.record);
		long t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Two seconds of main-looper time pass between press and release, and the hold yields one
		// entry in the static recordPath list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(1, RecordActivity.recordPath.size());

		camera(a, Activity.RESULT_CANCELED);
		// A cancelled camera adds no photo.
		assertEquals(0, CompressionBimp.localUrl.size());
		// then a photo, and one picked earlier that has since left the card
		camera(a, Activity.RESULT_OK);
		assertEquals(1, CompressionBimp.localUrl.size());
		// Adds a path with no file behind it; the submit must still succeed with the real photo
		// uploaded as image_0.
		CompressionBimp.localUrl.add(CompressionBimp.localUrl.get(0) + ".gone");

		a.findViewById(R.id.vegtable_apprise_submit).performClick();
		// Submit runs asynchronously, and the screen finishes once the server accepts it.
		waitFor(a::isFinishing);
		assertEquals("评论成功,感谢您提出宝贵意见^_^", ShadowToast.getTextOfLatestToast());
		JSONObject saved = server.store.table("appraisals").get(0);
		assertEquals(4, saved.getInt("OrderScore"));
		assertEquals("红烧肉很香", saved.getString("Content"));
		// Only the pork dish was rated, so FoodApps holds one entry: its detail id, label item "1"
		// from the tapped box, and score 5.
		assertEquals("[{\"Items\":\"1\",\"OrderDetailID\":\"7001\",\"Score\":5}]", saved.getJSONArray("FoodApps").toString());
		// Stored file references carry a six-character prefix before the store's key; substring(6)
		// strips it for the lookup.
		assertNotNull(server.store.file(saved.getString("image_0").substring(6)));
		assertNotNull(server.store.file(saved.getString("audio_0").substring(6)));
		// CommentState 1 marks the order as rated; the same value makes a later submit refused, as
		// the last test shows.
		assertEquals(1, server.store.find("orders", "OrderId", "5001").getInt("CommentState"));
		// Both static lists are emptied after a successful submit.
		assertEquals(0, CompressionBimp.localUrl.size() + RecordActivity.recordPath.size());
	}

	@Test
	public void draftSurvivesThePickersUntilBack() {
		ActivityController<VegetableAppriseActivity> c = Robolectric.buildActivity(VegetableAppriseActivity.class, openOrder("201612050001", 2, "5001")).setup();
		VegetableAppriseActivity a = c.get();
		((EditText) a.findViewById(R.id.vegtable_listview_footer_edittext)).setText("米饭有点硬");
		// A pause and resume happen before the picker, as when leaving for another screen and
		// coming back.
		c.pause().resume();
		rate((RatingBar) dish(a, 1).findViewById(R.id.vegtable_apprise_adp_xingxing), 2);
		pick(a, R.id.item_popupwindows_Photo);
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectGroupPhotoActivity.class.getName(), album.getComponent().getClassName());
		// The album screen receives this screen's class as a Serializable extra under "class".
		assertEquals(VegetableAppriseActivity.class, album.getSerializableExtra("class"));

		// A new instance started with a plain intent must restore the draft comment and the second
		// dish's two-star rating.
		VegetableAppriseActivity back = show(new Intent(a, VegetableAppriseActivity.class));
		assertEquals("米饭有点硬", text(back.findViewById(android.R.id.content), R.id.vegtable_listview_footer_edittext));
		assertEquals("一 般", text(dish(back, 1), R.id.vegtable_apprise_adp_xingji));
		// A key other than back leaves the draft in the vegetableMessage preferences; back then
		// clears it to the empty string.
		back.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("米饭有点硬", back.getSharedPreferences("vegetableMessage", 0).getString("vegetableMessage", ""));
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("", back.getSharedPreferences("vegetableMessage", 0).getString("vegetableMessage", ""));
	}

	@Test
	public void refusedSubmitLeavesTheScreenUsable() throws Exception {
		VegetableAppriseActivity a = show(openOrder("201612050001", 2, "5001"));
		// Marking the order rated on the server after the screen is open makes the submit refused.
		server.store.find("orders", "OrderId", "5001").put("CommentState", 1);
		((EditText) a.findViewById(R.id.vegtable_listview_footer_edittext)).setText("好吃");
		a.findViewById(R.id.vegtable_apprise_submit).performClick();
		waitFor(() -> ShadowToast.showedToast("该订单已评价"));
		// On refusal the progress dialog is dismissed and the screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
	}
}
