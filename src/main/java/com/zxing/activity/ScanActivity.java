/*
 * QR scanner. The camera opens once the preview surface exists, either from onResume or from
 * surfaceCreated, and each preview frame reaches onPreviewFrame. At most one frame at a time is
 * decoded on a worker thread with zxing's QRCodeReader. The handler then clears decoding and, on
 * success, shows the text. showResult closes the camera and switches to the WebView, and after
 * that onResume no longer reopens the camera.
 */
package com.zxing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evrolix.urundc.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码：从相机预览帧解码，网址在 camera_webview 中打开，其他文字也显示在那里
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder holder;
	private boolean hasSurface;
	/** 正在解码一帧，其间到来的帧丢弃 */
	private boolean decoding;
	private WebView camera_webview;

	/** arg1 为 1 时 obj 是扫到的文字 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			decoding = false;
			// A result that arrives after onPause has closed the camera is dropped.
			if (msg.arg1 == 1 && camera != null) {
				showResult((String) msg.obj);
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		camera_webview = (WebView) findViewById(R.id.camera_webview);
		camera_webview.getSettings().setJavaScriptEnabled(true);
		camera_webview.setWebViewClient(new WebViewClient());
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (camera_webview.getVisibility() == View.VISIBLE) {
			return;
		}
		if (hasSurface) {
			openCamera();
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated callback from opening the camera twice; openCamera also
		// returns early when a camera is already open.
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			previewSize = camera.getParameters().getPreviewSize();
			// This rotates only the on-screen preview; frame data keeps the sensor orientation,
			// and decoding uses it as it is.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (decoding) {
			return;
		}
		decoding = true;
		// In the default NV21 preview format the first width*height bytes are the luminance plane
		// that PlanarYUVLuminanceSource reads, so 640x480 uses 307200 bytes.
		final int width = previewSize.width;
		final int height = previewSize.height;
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
					msg.obj = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
					msg.arg1 = 1;
				} catch (ReaderException e) {
					// No QR code was found in this frame; arg1 0 only re-arms decoding for the
					// next frame.
					msg.arg1 = 0;
				}
				msg.sendToTarget();
			}
		}.start();
	}

	private void showResult(String text) {
		closeCamera();
		findViewById(R.id.preview_view).setVisibility(View.GONE);
		findViewById(R.id.viewfinder_view).setVisibility(View.GONE);
		camera_webview.setVisibility(View.VISIBLE);
		// http and https addresses load as pages; any other text is shown as plain text.
		if (URLUtil.isNetworkUrl(text)) {
			camera_webview.loadUrl(text);
		} else {
			camera_webview.loadDataWithBaseURL(null, text, "text/plain", "utf-8", null);
		}
	}
}
