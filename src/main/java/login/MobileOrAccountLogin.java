/*
 * Account or mobile login that inherits all request handling from Login.
 */
package login;

import android.content.Context;

public class MobileOrAccountLogin extends Login {

	public MobileOrAccountLogin(Context context) {
		super(context);
	}

}
