/*
 * Tests SelectPayActivity for one unpaid order with both Alipay and WeChat Pay. The static paid
 * flags on PayTask and WXAPIFactory decide whether a payment goes through. The @Before method
 * opens the screen with an order message, and the @After method clears both flags, so each test
 * starts with payments failing. An unpaid attempt must leave the screen open with the pay button
 * usable, and a paid one must finish it.
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.evrolix.urundc.R;
import com.evrolix.urundc.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import support.ServerTest;

public class SelectPayActivityTest extends ServerTest {
	SelectPayActivity select;
	View pay;

	@Before
	public void openForAnUnpaidOrder() throws Exception {
		// The message carries the order number, sum and timestamp that the pay screen reads from
		// "vegtableMessage".
		JSONObject message = new JSONObject().put("Number", "201612150002").put("Sum", "21").put("timestamp", 1);
		select = Robolectric.buildActivity(SelectPayActivity.class, new Intent().putExtra("vegtableMessage", message.toString())).setup().get();
		pay = select.findViewById(R.id.pay_act_btn_pay);
	}

	@After
	public void unpaidAgain() {
		PayTask.setPaid(false);
		WXAPIFactory.setPaid(false);
	}

	@Test
	public void alipayUnpaidLeavesThePayButtonAndPaidFinishes() throws Exception {
		pay.performClick();
		// The button is disabled while the Alipay attempt runs. It is enabled again, with the
		// cancelled toast, once the attempt fails.
		assertFalse(pay.isEnabled());
		waitFor(() -> pay.isEnabled() && "用户取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(select.isFinishing());
		PayTask.setPaid(true);
		pay.performClick();
		waitFor(select::isFinishing);
	}

	@Test
	public void wechatUnpaidLeavesThePayButtonAndPaidFinishes() throws Exception {
		select.findViewById(R.id.pay_act_wxpay).performClick();
		// errCode -2 means unpaid and 0 means paid, and only the paid result finishes the screen.
		assertEquals(-2, payByWeChat());
		assertTrue(pay.isEnabled());
		WXAPIFactory.setPaid(true);
		assertEquals(0, payByWeChat());
		assertTrue(select.isFinishing());
	}

	/** Pays through WXPayEntryActivity and the WeChat stand-in, hands its result back and returns its errCode. */
	int payByWeChat() throws Exception {
		pay.performClick();
		Intent entry = shadowOf(select).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), entry.getComponent().getClassName());
		// The WeChat order JSON carries no subject field.
		assertFalse(new JSONObject(entry.getStringExtra("order")).has("subject"));
		ActivityController<WXPayEntryActivity> wx = Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup();
		// The entry activity starts another activity, and the test feeds that started intent back
		// to it as a new intent to deliver WeChat's response. The entry then sets its result and
		// finishes.
		wx.newIntent(shadowOf(wx.get()).getNextStartedActivity());
		Activity a = wx.get();
		assertTrue(a.isFinishing());
		shadowOf(select).receiveResult(entry, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// The entry's result code and intent are handed to the pay screen as its activity result.
		// A missing errCode reads as 1, which matches neither expected value.
		return shadowOf(a).getResultIntent().getIntExtra("errCode", 1);
	}
}
