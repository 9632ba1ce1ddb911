/*
 * start drives the loop: it builds each activity from the intent the previous one started, hands
 * it to shoot, and stops when nothing new was started. shoot first runs settle so pending work
 * reaches the screen. It then draws the window's decor view into a bitmap and writes it as a PNG,
 * numbering files through the shots counter in the order they were taken.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import activity.MainActivity_v2;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import support.ServerTest;

/**
 * The start (no test): runs the server replacement on 127.0.0.1, points the app at it, launches the
 * manifest's launcher, follows each screen it opens, prints its name and saves a PNG of it under
 * target/screens/. Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {
	int shots;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (next != null) {
			// The class comes from the intent's component and the intent itself is passed, so the
			// screen gets the extras it was started with.
			Activity act = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			shoot(act, act.getClass().getSimpleName());
			if (act instanceof MainActivity_v2) {
				MainActivity_v2 main = (MainActivity_v2) act;
				main.toFirstFragment(null);
				shoot(act, "MainActivity_v2-menu");
				main.toSecondFragment(null);
				shoot(act, "MainActivity_v2-orders");
				main.toThirdFragment(null);
				shoot(act, "MainActivity_v2-feedback");
				main.toFourthFragment(null);
				shoot(act, "MainActivity_v2-me");
			}
			next = shadowOf(act).getNextStartedActivity();
		}
	}

	static void settle() throws InterruptedException {
		// Twenty rounds advance the paused main looper by 2 s in total and sleep 1 s in real time.
		// This lets background threads post results, which the next round then runs.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	void shoot(Activity act, String name) throws Exception {
		settle();
		View decor = act.getWindow().getDecorView();
		// A zero-sized bitmap cannot be created, so a decor view that has not been measured still
		// yields a 1×1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + name + " -> " + png);
	}
}
