/*
 * Alternative login that inherits all request handling from Login unchanged.
 */
package login;

import android.content.Context;

public class OtherWayLogin extends Login{
	public OtherWayLogin(Context context) {
		super(context);
	}
}
