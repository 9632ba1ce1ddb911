/*
 * Clips its drawing to a circle or to a rounded rectangle. The path is rebuilt from the current
 * size on every onDraw, so a size change needs no extra call. The shape kind and the corner radius
 * are read once from attributes when the view is inflated.
 */
package ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrolix.urundc.R;

/** An ImageView cut to a circle (type circle, the default) or to corners of borderRadius (type round). */
public class CustomImageView extends ImageView {
	private int type;
	private float radius;
	private Path path = new Path();

	public CustomImageView(Context context) {
		this(context, null);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
		// 0, which is also the default, gives a circle; any other value gives rounded corners.
		type = a.getInt(R.styleable.CustomImageView_type, 0);
		radius = a.getDimension(R.styleable.CustomImageView_borderRadius, 10 * getResources().getDisplayMetrics().density);
		if (a.hasValue(R.styleable.CustomImageView_src)) {
			setImageDrawable(a.getDrawable(R.styleable.CustomImageView_src));
		}
		a.recycle();
	}

	public void setMSrc(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		path.reset();
		if (type == 0) {
			// The shorter side sets the size: a 200×100 view gets a circle of radius 50 centred at
			// (100, 50).
			path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		} else {
			path.addRoundRect(0, 0, w, h, radius, radius, Path.Direction.CW);
		}
		// save and restore keep the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
