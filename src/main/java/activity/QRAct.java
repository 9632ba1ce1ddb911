/*
 * Builds a screen with the local user's display name, avatar and a QR code for an invite address.
 * onCreate reads the stored user JSON and falls back from NickName to UserName for the name. It
 * loads the avatar through ImageLoader, or a default picture when HeadUrl is empty. It then
 * encodes the configured server address, ApiConfig.update and the CustomerId into a 500-pixel
 * bitmap through createQRImage. btnLeft closes the screen.
 */
package activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolix.urundc.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import core.UrunApp;

import http.ApiConfig;

import java.util.HashMap;
import java.util.Map;

import login.userInfo.UserLocalInfo;

import org.json.JSONObject;

import tallaVel.cache.ImageLoader;

/**
 * 我的二维码：头像、名字和带本人 CustomerId 的邀请下载地址（与微信邀请分享的地址相同）
 */
public class QRAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_act);
        JSONObject user = UserLocalInfo.getJsonUserLocalInfo(this);
        String name = user.optString("NickName");
        ((TextView) findViewById(R.id.user_name)).setText(name.equals("") ? user.optString("UserName") : name);

        ImageView qrcode_img_header = (ImageView) findViewById(R.id.qrcode_img_header);
        String headUrl = user.optString("HeadUrl");
        if (headUrl.equals("")) {
            qrcode_img_header.setImageResource(R.drawable.urser_info_default_header);
        } else {
            // The cache name is the last path segment of the URL; for example a/b/c.jpg is cached
            // as c.jpg.
            new ImageLoader(this, 1).DisplayImage(headUrl, headUrl.substring(headUrl.lastIndexOf("/") + 1), qrcode_img_header, false);
        }

        String url = UrunApp.ipandport.getString("ip", "") + ApiConfig.update + "?Id=" + user.optString("CustomerId");
        // An encoding failure only logs the stack trace and leaves the QR image view empty.
        try {
            ((ImageView) findViewById(R.id.qr_img)).setImageBitmap(createQRImage(url, 500));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders content as a size-by-size black-and-white bitmap; with a margin of one module, the
     * symbol fills almost the whole square.
     */
    private Bitmap createQRImage(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        // Row-major pixel array: module (x, y) lands at index y * size + x, so for size 500 the
        // cell (3, 2) is index 1003.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    public void btnLeft(View view) {
        finish();
    }
}
