/*
 * Holds two JSONObject-taking methods that both have empty bodies.
 */
package login;

import org.json.JSONObject;

public class UserInfo {
	@Deprecated
	public void setUserInfo(JSONObject userInfo){
	}
	public void saveInfoToLocal(JSONObject json){
	}
}
