/*
 * A TextView that sizes itself to six "A" characters of its paint and, when built from code alone,
 * draws 30 px text with a mirrored blue-to-red gradient.
 */
package com.zalvobex.innobiker2013.librarys;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.BoringLayout;
import android.util.AttributeSet;
import android.widget.TextView;

public class FMTextView extends TextView {

	BoringLayout boringLayout;

	public FMTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FMTextView(Context context) {
		super(context);

		// Blue at (0,0) shades to red at (15,30), then the gradient mirrors, so the colors repeat
		// in bands across the text.
		Shader textShader = new LinearGradient(0, 0, 15, 30, new int[] {
				Color.BLUE, Color.RED }, null, Shader.TileMode.MIRROR);
		this.getPaint().setTextSize(30f);
		this.getPaint().setShader(textShader);
	}
	
	public FMTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored: width is the measured width of "AAAAAA" and
		// height the font's line spacing, whatever the text.
		setMeasuredDimension((int) getPaint().measureText("AAAAAA"), (int) getPaint().getFontSpacing());
	}

	/* 複寫 onDraw() */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
