/*
 * Tests UserDetailInfoAct, the profile screen, and the editors it opens: nickname, a one-time user
 * name change, password change or first password, camera photo upload and sign-out. Each test
 * signs in first, by phone and password or by QQ. It then calls handlers directly and waits for
 * server replies, checking screens, the server's customer rows and the locally saved record.
 */
package login.userInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import activity.CompanyListActivity;
import activity.ManagerAddrAct;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.evrolix.urundc.R;

import core.DesEcbUtil;
import core.MyDialog;

import java.io.File;
import java.nio.file.Files;

import login.activity.ModifyNickNameOrUserNameAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import shoppingcart.Goods;
import shoppingcart.ShoppingCart;

import support.SignedIn;

public class UserDetailInfoActTest extends SignedIn {

	/**
	 * Builds a new UserDetailInfoAct each time, so a later call shows values saved since the
	 * earlier one.
	 */
	UserDetailInfoAct detail() throws Exception {
		return Robolectric.buildActivity(UserDetailInfoAct.class).setup().get();
	}

	@Test
	public void showsTheProfileAndChangesTheNickName() throws Exception {
		signIn(0, "MobilePhone", "13800138000", "Password", "123456");
		UserDetailInfoAct act = detail();
		// The seeded customer 101 has user name zhangsan01, company 星河科技 and nickname 张三, as these
		// checks show.
		assertEquals("zhangsan01", text(act, R.id.userdetail_tv_username));
		assertEquals("星河科技", text(act, R.id.userdetail_tv_companys));
		act.modifyNickName(null);
		ModifyNickNameOrUserNameAct modify = open(ModifyNickNameOrUserNameAct.class);
		assertEquals("张三", text(modify, R.id.modify_ev_change_nickname));
		type(modify, R.id.modify_ev_change_nickname, "小张");
		modify.changeName(null);
		waitFor(modify::isFinishing);
		assertEquals("小张", customer("CustomerId", "101").getString("NickName"));
		assertEquals("小张", text(detail(), R.id.userdetail_tv_nickname));
		// The remaining entries only start their screens, and next checks the class of each one in
		// turn.
		act.modifyCompany(null);
		next(CompanyListActivity.class);
		act.toAddressManager(null);
		next(ManagerAddrAct.class);
		act.toBindActivity(null);
		next(BindAct.class);
	}

	@Test
	public void userNameFollowsTheRuleAndChangesOnce() throws Exception {
		signIn(0, "MobilePhone", "13800138000", "Password", "123456");
		detail().modifyUserName(null);
		ModifyNickNameOrUserNameAct modify = open(ModifyNickNameOrUserNameAct.class);
		// Each value breaks the rule in a different way: "abc12" has 5 characters, "1234567" has
		// no letter, "abcdefghij123456" has 16 characters and "zhang_01" has an underscore.
		for (String bad : new String[] { "abc12", "1234567", "abcdefghij123456", "zhang_01" }) {
			type(modify, R.id.modify_ev_change_nickname, bad);
			modify.changeName(null);
			assertEquals("账户只能由6-15位的字母及数字组成哦～～", text(modify, R.id.modify_tv_error));
		}
		// lisi0002 passes the format check but is already taken, which only the server reply
		// reveals.
		type(modify, R.id.modify_ev_change_nickname, "lisi0002");
		modify.changeName(null);
		waitFor(() -> "该用户名已被使用".equals(text(modify, R.id.modify_tv_error)));
		type(modify, R.id.modify_ev_change_nickname, "zhang123");
		modify.changeName(null);
		waitFor(modify::isFinishing);
		assertEquals("zhang123", customer("CustomerId", "101").getString("UserName"));
		detail().modifyUserName(null);
		waitFor(() -> ShadowToast.showedToast("每个用户只能修改一次账户名"));
		// The second attempt is refused with a toast, and no editor screen is started.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void changesThePasswordKnowingTheOldOne() throws Exception {
		signIn(0, "MobilePhone", "13800138000", "Password", "123456");
		UserPasswordAct act = Robolectric.buildActivity(UserPasswordAct.class).setup().get();
		// The account has a password, so the title is 修改密码. The first field must then match the
		// old password and the second holds the new one.
		assertEquals("修改密码", text(act, R.id.header_tv_left_title));
		type(act, R.id.password_ev_password, "111111");
		type(act, R.id.password_ev_repeat_password, "abc999");
		act.setPasswrod(null);
		waitFor(() -> "原密码错误".equals(text(act, R.id.setting_tv_error)));
		type(act, R.id.password_ev_password, "123456");
		act.setPasswrod(null);
		waitFor(act::isFinishing);
		assertEquals("abc999", customer("CustomerId", "101").getString("Password"));
		// The locally saved copy of the new password is DES-encrypted.
		assertEquals("abc999", DesEcbUtil.decryptDES(UserLocalInfo.getJsonUserLocalInfo(app()).getString("Password"), DesEcbUtil.KEY));
	}

	@Test
	public void setsAFirstPasswordTypedTwice() throws Exception {
		String id = signIn(3, "QQ", "QQ-OPENID-1", "NickName", "小Q").getString("CustomerId");
		UserPasswordAct act = Robolectric.buildActivity(UserPasswordAct.class).setup().get();
		// A QQ account signed in without a password gets 设置密码, where both fields must match.
		assertEquals("设置密码", text(act, R.id.header_tv_left_title));
		type(act, R.id.password_ev_password, "pw1234");
		type(act, R.id.password_ev_repeat_password, "pw12345");
		act.setPasswrod(null);
		waitFor(() -> "两次输入密码不一致".equals(text(act, R.id.setting_tv_error)));
		type(act, R.id.password_ev_repeat_password, "pw1234");
		act.setPasswrod(null);
		waitFor(act::isFinishing);
		assertEquals("pw1234", customer("CustomerId", id).getString("Password"));
	}

	@Test
	public void uploadsAPhotoTakenWithTheCamera() throws Exception {
		signIn(0, "MobilePhone", "13800138000", "Password", "123456");
		UserDetailInfoAct act = detail();
		act.modifyHeader(null);
		MyDialog.myDialog.findViewById(R.id.pic_camera).performClick();
		// The camera option starts ACTION_IMAGE_CAPTURE for a result. The test plays the camera by
		// copying a PNG from the app's resources to the EXTRA_OUTPUT path and returning RESULT_OK.
		Intent camera = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The output directory may not exist yet, so it is created before the copy.
		photo.getParentFile().mkdirs();
		Files.copy(new File("src/main/res/drawable/urser_info_default_header.png").toPath(), photo.toPath());
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
		// The upload is asynchronous, and HeadUrl appears in the saved record once it completes.
		waitFor(() -> !UserLocalInfo.getJsonUserLocalInfo(app()).optString("HeadUrl").isEmpty());
		String url = UserLocalInfo.getJsonUserLocalInfo(app()).getString("HeadUrl");
		assertEquals(url, customer("CustomerId", "101").getString("HeadUrl"));
		// The stored file key is the part of the URL after "files/", six characters skipped:
		// ".../files/a.png" gives "a.png". Its bytes must equal the photo's bytes.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.store.file(url.substring(url.indexOf("files/") + 6)));
	}

	@Test
	public void signsOutAndEmptiesTheCart() throws Exception {
		signIn(0, "MobilePhone", "13900139000", "Password", "654321");
		ShoppingCart.getInstance().AddToCart(new Goods(7, 1, "红烧肉", 1, 12f, 2, "热菜", 0, 3));
		UserDetailInfoAct act = detail();
		assertEquals(View.VISIBLE, act.findViewById(R.id.userdetail_rl_allocation).getVisibility());
		act.exit(null);
		// Exit sets isLoginSuccess to "1", empties the cart and leaves the saved record with no
		// fields at all.
		assertEquals("1", UserLocalInfo.getLoginState(app()).getString("isLoginSuccess", ""));
		assertEquals(0, ShoppingCart.getInstance().totalNum);
		assertEquals(0, UserLocalInfo.getJsonUserLocalInfo(app()).length());
	}
}
