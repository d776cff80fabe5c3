/*
 * Checks that the app's biz classes talk to the cloud and turn its answers into result codes,
 * traced here as 0 for success and 1500 for a wrong password. The calls must go in order. A code
 * is requested, then checked with the code the cloud issued. Registration passes register_random
 * from preferences. Login stores the user id that getUserInfo uses to fill nickName.
 */
package com.calsalio.bluetoothcup;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calsalio.bluetoothcup.biz.LoginBiz;
import com.calsalio.bluetoothcup.biz.RegisterBiz;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own account calls reach the cloud replacement over HTTPS and get its answers. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	@Test
	public void registerLogInAndReadProfile() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String account = "13800000301";
		Jobs.cloud();
		RegisterBiz register = new RegisterBiz(c);
		assertEquals(0, register.getVerifyCodeDS(account, "10003"));
		assertEquals(0, register.checkVerifyCodeDS(account, Jobs.cloud.code(account), "10003"));
		assertEquals(0, register.RegAccount(account, "secret1",
				AppPreferencesUtils.getString(c, "register_random"), "10003"));

		LoginBiz login = new LoginBiz(c);
		assertEquals(1500, login.userLogin(account, "wrong1", "10003"));
		assertEquals(0, login.userLogin(account, "secret1", "10003"));
		String userId = AppPreferencesUtils.getLastLoginUserId(c);
		assertEquals(0, new UserInfoBiz(c).getUserInfo(userId, "10003"));
		// The nickname defaults to the account.
		assertEquals(account, AppPreferencesUtils.getString(c, "nickName"));
	}
}
