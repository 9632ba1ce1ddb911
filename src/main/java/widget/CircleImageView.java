/*
 * Draws the image clipped by CustomImageView, then strokes a ring on top. With no border_width set
 * the width is 0 and no ring is drawn.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.evrolix.urundc.R;

import ui.CustomImageView;

/** A circular image with a ring of border_width in border_color. */
public class CircleImageView extends CustomImageView {
	private Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		border.setStyle(Paint.Style.STROKE);
		border.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		border.setStrokeWidth(a.getDimension(R.styleable.CircleImageView_border_width, 0));
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float s = border.getStrokeWidth();
		if (s > 0) {
			// The stroke straddles the circle, so the radius is pulled in by half the width: a
			// 100px view with a 4px border gets radius 48, and the ring's outer edge meets the
			// clip at 50.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (Math.min(getWidth(), getHeight()) - s) / 2f, border);
		}
	}
}
