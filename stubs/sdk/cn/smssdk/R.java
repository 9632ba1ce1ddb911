// Stand-in for the SMS code SDK's resources: its title view is the app's own tv_title.
package cn.smssdk;

public final class R {
	public static final class id {
		public static final int tv_title = com.evrolix.urundc.R.id.tv_title;
	}
}
