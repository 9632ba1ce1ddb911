/*
 * Holds static request URLs for login, binding, unbinding, registration and checks.
 */
package login;

@Deprecated
public class LoginEntry {
	public static String loginUrl;
	public static String bindingUrl;
	public static String unbindingUrl;
	public static String registerUrl;
	public static String checkUrl;
}
