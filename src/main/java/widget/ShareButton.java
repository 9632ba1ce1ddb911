/*
 * Builds a rounded background that switches to the pressed colour while pressed, and installs it
 * each time the radius or the normal colour is set. Until one of those setters runs, the button
 * keeps the background it was inflated with.
 */
package widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.Button;

/***
 * 带圆角和按下态背景色的Button
 * 
 */
public class ShareButton extends Button {
	
	private int mRadius = 0;//定义Radius
	
	private int mBgNormalColor = Color.parseColor("#C8C8C8"); //正常情况下背景颜色
	
	private int mBgPressedColor = Color.GREEN; //按下态背景颜色

	public ShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void buildDraweableState() {
		// Eight values give an x and a y radius for each corner, so all four corners use mRadius.
		float[] outRectr = new float[]{mRadius,mRadius,mRadius,mRadius,mRadius,mRadius,mRadius,mRadius};
		StateListDrawable drawable = new StateListDrawable();
		RoundRectShape rectShape = new RoundRectShape(outRectr, null, null);
		ShapeDrawable shapeDrawableOne = new ShapeDrawable(rectShape);
		shapeDrawableOne.getPaint().setColor(mBgPressedColor);
		// StateListDrawable uses the first entry whose states match, so the pressed entry goes in
		// ahead of the normal one.
		drawable.addState(ShareTextView.mPressState, shapeDrawableOne);
		ShapeDrawable shapeDrawableTwo = new ShapeDrawable(rectShape);
		shapeDrawableTwo.getPaint().setColor(mBgNormalColor);
		drawable.addState(ShareTextView.mNormalState, shapeDrawableTwo);
		this.setBackgroundDrawable(drawable);
	}
	
	//定义圆角
	public void setBtnRadius(int radius){
		mRadius = radius;
		buildDraweableState();
	}
	
	//定义正常情况下背景颜色
	public void setBtnBackgroundColor(int normalColor){
		mBgNormalColor = normalColor;
		buildDraweableState();
	}

}
