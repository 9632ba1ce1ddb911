/*
 * Handles the reminder alarm. ClockTools.startClock registers this receiver at runtime with the
 * next reminder's mark as its message. When the broadcast arrives, it starts the push service,
 * posts a notification that opens MainActivity_v2, and calls startClock again to schedule the next
 * reminder.
 */
package com.evrolix.urundc.clock;

import activity.MainActivity_v2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.PushService;
import com.evrolix.urundc.R;

/***
 * 订餐提醒
 *
 */
public class ClockReceiver extends BroadcastReceiver {
	private NotificationManager mNotificationManager;
	/**消息内容*/
	private String mMessage;
	private Notification mNotification;

	/**
	 * The text shown comes from this constructor argument, not from the "msg" extra that
	 * startClock also puts on the broadcast intent.
	 */
	public ClockReceiver(String msg) {
		mMessage = msg;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent it = new Intent(context.getApplicationContext(), PushService.class);
		context.startService(it);
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		clockNotification(context, mMessage);

	}

	@SuppressLint("NewApi")
	private void clockNotification(Context context, String msg) {
		Intent intent = new Intent(context, MainActivity_v2.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
		// activity intent.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		mNotification = new NotificationCompat.Builder(context.getApplicationContext()).setSmallIcon(R.drawable.xdjd).setTicker("想点就点，订餐提醒～").setContentTitle("想点就点").setContentText(msg).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).build();
		mNotification.contentIntent = pIntent;
		// The fixed id 101 makes each new reminder replace the previous reminder notification, not
		// stack under it.
		mNotificationManager.notify(101, mNotification);
		// startClock unregisters this receiver and registers a new one for the next reminder, so
		// this instance does not fire again.
		ClockTools.startClock(context);
	}

}
