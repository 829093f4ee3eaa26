package com.lorlania.moneypulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlania.moneypulse.activity.Application;
import com.lorlania.moneypulse.activity.MainActivity;

import org.junit.Test;

public class SignInTest extends AppTestBase {

	@Test
	public void phoneLoginOfANewAccountBindsWeChatAndOpensTheMainScreen() throws Exception {
		MainActivity main = loginAs("13800000001", "wx_signin_a");
		assertTrue(main != null);
		assertTrue(Application.pre.getBooleanValue("islogin"));
		assertEquals("13800000001", Application.pre.getStringValue("xgphone"));
		assertTrue(!Application.pre.getStringValue("token").isEmpty());
	}
}
