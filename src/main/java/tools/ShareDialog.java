/*
 * Shows a custom share dialog with four image buttons and acts on the one tapped. share_dialog_qq
 * and share_dialog_weibo start NewShareActivity with a shareType extra of 3 or 4.
 * share_dialog_weixin and share_dialog_friend instead build a web-page message and send it through
 * the handle that WXUtil.regWX returns. shareDialog must run first, because it stores the activity
 * and that handle in static fields that shareToWX reads later; each call replaces them and the
 * four view fields.
 */
package tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.evrolix.urundc.R;
import com.evrolix.urundc.query.NewShareActivity;
import com.evrolix.urundc.wxapi.WXUtil;

import java.io.ByteArrayOutputStream;

public class ShareDialog {
    /**
     * Serves as the shared page's URL and is also appended to the description text in
     * getShareContent.
     */
    private static final String SHARE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.evrolix.urundc"; // URL about share
    private static Activity activity;
    private static IWXAPI api;
    private static ImageView share_dialog_qq;
    private static ImageView share_dialog_weixin;
    private static ImageView share_dialog_weibo;
    private static ImageView share_dialog_friend;
    
    public static void shareDialog(Activity activity) {
	ShareDialog.activity = activity;
	api = WXUtil.regWX(activity);
	final AlertDialog myDialog = new AlertDialog.Builder(activity).create();
	myDialog.show();
	// The content view is set after show() because an AlertDialog installs its own layout when it
	// is first shown, and that would replace a layout set earlier.
	myDialog.getWindow().setContentView(R.layout.share_dialog_xml);
	// init must follow setContentView, since the buttons are looked up in the window's content and
	// are not there before it is set.
	init(myDialog.getWindow(), activity);
	share_dialog_qq.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent(activity, NewShareActivity.class);
		intent.putExtra("shareType", 3);
		activity.startActivity(intent);
		// Every listener dismisses the dialog after acting, so one tap both starts the share and
		// closes the dialog.
		myDialog.dismiss();
	    }
	});
	share_dialog_weixin.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		// Passing 2 selects the session scene in shareToWX; share_dialog_friend passes 1 for the
		// timeline.
		shareToWX(2);
		myDialog.dismiss();
	    }
	});
	share_dialog_weibo.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		Intent intent = new Intent(activity, NewShareActivity.class);
		intent.putExtra("shareType", 4);
		activity.startActivity(intent);
		myDialog.dismiss();
	    }
	});
	share_dialog_friend.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		shareToWX(1);
		myDialog.dismiss();
		
	    }
	});
    }
    
    /**
     * init view
     */
    private static void init(Window win, Activity activity) {
	share_dialog_qq = (ImageView) win.findViewById(R.id.share_dialog_qq);
	share_dialog_weixin = (ImageView) win.findViewById(R.id.share_dialog_weixin);
	share_dialog_weibo = (ImageView) win.findViewById(R.id.share_dialog_weibo);
	share_dialog_friend = (ImageView) win.findViewById(R.id.share_dialog_friend);
    }
    
    /**
     * share to WX
     * 
     * @param flag
     *            which scene to choose
     */
    private static void shareToWX(int flag) {
	WXWebpageObject webpage = new WXWebpageObject();
	webpage.webpageUrl = SHARE_URL;
	WXMediaMessage msgWX = new WXMediaMessage(webpage);
	msgWX.title = "广州O2O最劲品牌";
	msgWX.description = getShareContent();
	// The drawable is scaled to a 120x120 thumbnail and the full-size bitmap is recycled right
	// after scaling. The scaled bitmap is recycled by bmpToByteArray once it has been encoded. If
	// decoding yields null, the message goes out without thumbData.
	Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.xdjd);
	if (thumb != null) {
	    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
	    thumb.recycle();
	    msgWX.thumbData = bmpToByteArray(thumbBmp, true);
	}
	msgWX.description = getShareContent();
	SendMessageToWX.Req req = new SendMessageToWX.Req();
	req.transaction = String.valueOf("3");
	req.message = msgWX;
	// A flag of 2 posts to a single chat session, and a flag of 1 posts to the timeline.
	if (flag == 2) {
	    req.scene = SendMessageToWX.Req.WXSceneSession;
	} else if (flag == 1) {
	    req.scene = SendMessageToWX.Req.WXSceneTimeline;
	}
	api.sendReq(req);
    }
    
    /**
     * Encodes the bitmap as PNG into memory and returns the bytes. Recycling has to come after
     * compress, because a recycled bitmap can no longer be encoded.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	ByteArrayOutputStream output = new ByteArrayOutputStream();
	bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
	if (needRecycle) {
	    bmp.recycle();
	}
	byte[] result = output.toByteArray();
	try {
	    output.close();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return result;
    }
    
    /**
     * get share content
     */
    private static String getShareContent() {
	StringBuffer sbContent = new StringBuffer();
	sbContent.append("下载想点就点，动动手指美食无忧。");
	sbContent.append(SHARE_URL);
	return sbContent.toString();
    }
}
