/*
 * Declares the change-password, register, login, logout and phone password-recovery calls, each
 * taking a url and a Bundle of parameters except logout.
 */
package login;

import android.os.Bundle;

@Deprecated
public interface BaseLogin {
	void changePwd(String url, Bundle bundle);
	void register(String url, Bundle bundle);
	void login(String url, Bundle bundle);
	void logout();
	void findPwddByPhone(String url, Bundle bundle);
 }
