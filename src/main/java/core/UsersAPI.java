/*
 * Fetches a Weibo user's profile by uid on a new thread for each call and delivers the outcome on
 * the main thread: the raw body to onComplete, or a WeiboException to onWeiboException. A status
 * of 400 or above makes the error body the exception message; a connection or read failure uses
 * the caught exception's message.
 */
package core;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** 微博用户信息接口：在子线程请求，结果回到主线程 */
public class UsersAPI {
	private static final String SHOW_URL = "https://api.weibo.com/2/users/show.json";
	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(final long uid, final RequestListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				String body = null;
				WeiboException error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(SHOW_URL + "?uid=" + uid + "&access_token=" + token.getToken()).openConnection();
					try {
						// Below 400 the body is read from the normal stream; otherwise from the
						// error stream, which carries the Weibo error JSON.
						boolean ok = conn.getResponseCode() < 400;
						InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
						Scanner sc = new Scanner(in, "UTF-8");
						try {
							// The \A delimiter makes next() return the whole stream as one token;
							// an empty body makes next() throw, which lands in the outer catch.
							body = sc.useDelimiter("\\A").next();
						} finally {
							sc.close();
						}
						if (!ok)
							error = new WeiboException(body);
					} finally {
						// Runs whether reading succeeded or not, so the connection is released on
						// both paths.
						conn.disconnect();
					}
				} catch (Exception e) {
					error = new WeiboException(e.getMessage());
				}
				// Copied into final locals so the main-thread Runnable can read them.
				final String response = body;
				final WeiboException failure = error;
				main.post(new Runnable() {
					public void run() {
						// Exactly one of the two callbacks runs for each call.
						if (failure == null)
							listener.onComplete(response);
						else
							listener.onWeiboException(failure);
					}
				});
			}
		}.start();
	}
}
