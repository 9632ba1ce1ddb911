/*
 * Posts a status-bar notification for a pushed message and records its id as read in DBTools. A
 * message with ContentType 1 or 3 and a Url opens the message screen directly; any other message
 * sends a broadcast with a fixed action carrying moduleType for a receiver to route.
 */
package tools;

import activity.MessageCenterAdapterShowActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

public class NotificationTools { // 通知工具类
	/**
	 * Bumped on every call and used as the request code, so each PendingIntent stays distinct and
	 * an older notification's extras aren't replaced.
	 */
	static int pend_times = 0;
	public static void showNotification(Context mContext, int icon, String messageTitle, String messageContext, 
			int id, String url, String contentType, String moduleType, Map<String, Object> map) {
		PendingIntent pendingIntent = null;
		// Get a reference to the NotificationManager:   
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotifyManager = (NotificationManager) mContext.getSystemService(ns);
		Notification notification = new Notification();
		notification.icon = icon;
		notification.when = System.currentTimeMillis();
		notification.tickerText = "想点就点";
		pend_times++;
		Intent notificationIntent = new Intent();
		if ("3".equals(contentType) || "1".equals(contentType)) { //跳转链接
			// With ContentType 1 or 3 but an empty url, no pending intent is attached.
			if (url != null && url.length() > 0) {
				notificationIntent = new Intent(mContext, MessageCenterAdapterShowActivity.class);
				notificationIntent.putExtra("notifiUrl", url);
				notificationIntent.putExtra("notifiContentType", contentType);
				notificationIntent.putExtra("map", (Serializable)map);
				pendingIntent = PendingIntent.getActivity(mContext, pend_times, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			}
		} else { //其他的模块页面跳转
			notificationIntent.putExtra("moduleType", moduleType);
			notificationIntent.setAction("com.evrolix.urundc.noticemsg");
			pendingIntent = PendingIntent.getBroadcast(mContext, pend_times, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		notification.setLatestEventInfo(mContext, messageTitle, messageContext, pendingIntent);
		notification.defaults = Notification.DEFAULT_ALL;
		DBTools db = new DBTools(mContext);
		db.open();
		try {
			db.saveMessageReaded(""+id);
		} catch (Exception e) {
		} finally {
			db.close();
		}
		// FLAG_AUTO_CANCEL removes the notification when tapped; posting again with the same id
		// replaces the earlier one.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotifyManager.notify(id, notification);
	}
	
}
