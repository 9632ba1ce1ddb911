/*
 * A TextView whose background is a StateListDrawable of top-rounded shapes, using one colour while
 * pressed and enabled and another in every other state. initUI centres the text and builds the
 * drawable; each setter stores its value and rebuilds the whole drawable so the new radius or
 * colour takes effect.
 */
package widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/***
 * 带上方圆角和按下态背景色的TextView
 * 
 */
public class ShareTextView extends TextView {
	
	public static int[] mNormalState = {};         

	/**
	 * Matches only when the view is both pressed and enabled.
	 */
	public static int[] mPressState = { android.R.attr.state_pressed, android.R.attr.state_enabled };           

	public static int[] mDisableState = { -android.R.attr.state_enabled };
	
	public static int[] mSelectedState = { android.R.attr.state_selected,android.R.attr.state_enabled };
	
	private int mRadius = 0;//定义Radius
	
	private int mBgNormalColor = Color.parseColor("#C8C8C8"); //正常情况下背景颜色
	
	private int mBgPressedColor = Color.GREEN; //按下态背景颜色
	
	public ShareTextView(Context context) {
		super(context);
		initUI();
	}

	/**
	 * Unlike the one-argument constructor, this does not call initUI, so no gravity or background
	 * is set until a setter is called.
	 */
	public ShareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initUI() {
		this.setGravity(Gravity.CENTER);
		buildDraweableState();
	}

	private void buildDraweableState() {
		//只画左上和右上两个圆角
		float[] outRectr = new float[]{mRadius,mRadius,mRadius,mRadius,0,0,0,0};
		StateListDrawable drawable = new StateListDrawable();
		// The array holds x/y radius pairs for top-left, top-right, bottom-right and bottom-left,
		// so only the top corners round; at the default radius 0 none do.
		RoundRectShape rectShape = new RoundRectShape(outRectr, null, null);
		// 设置按下去的色彩
		ShapeDrawable shapeDrawableOne = new ShapeDrawable(rectShape);
		shapeDrawableOne.getPaint().setColor(mBgPressedColor);
		drawable.addState(mPressState, shapeDrawableOne);
		// 配置抬起时的色彩
		ShapeDrawable shapeDrawableTwo = new ShapeDrawable(rectShape);
		shapeDrawableTwo.getPaint().setColor(mBgNormalColor);
		// StateListDrawable picks the first matching entry and the empty state set matches
		// anything, so this must be added after the pressed entry.
		drawable.addState(mNormalState, shapeDrawableTwo);
		this.setBackgroundDrawable(drawable);
	}
	
	//定义圆角
	public void setTextViewRadius(int radius){
		mRadius = radius;
		buildDraweableState();
	}
	
	//定义正常情况下背景颜色
	public void setTextViewBackgroundColor(int normalColor){
		mBgNormalColor = normalColor;
		buildDraweableState();
	}

}
