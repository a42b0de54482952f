/*
 * Scales a RelativeLayout's children from a design screen size to the real display.
 * FMTool.getScaleRate divides the display size by the configured design size, giving one factor
 * per axis. onMeasure applies those factors to each child's fixed size and margins, and on the
 * first pass only to TextView text size, then sizes this view from its XML size or from its
 * children. onLayout then places each child itself, using the scaled margins and a few
 * parent-alignment rules instead of RelativeLayout's layout. Both methods defer to RelativeLayout
 * when a factor is zero.
 */
package com.galrevan.android.framework.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevan.android.framework.Configure;
import com.galrevan.android.framework.utility.FMLog;

public class FMRelativeLayout extends RelativeLayout {
	/**
	 * Design screen size in pixels. The one-argument constructor leaves it at 0, which
	 * getScaleRate turns into a factor of 1.0 on each axis.
	 */
	private int designWidth = 0;
	private int designHeight = 0;
	/**
	 * layout_width and layout_height as written in XML, or -1 when absent. Only positive values
	 * are scaled in onMeasure, so MATCH_PARENT and WRAP_CONTENT pass through unchanged.
	 */
	private int layoutWidth = 0;
	private int layoutHeight = 0;
	/**
	 * Becomes true once onMeasure completes a scaled pass, so TextView sizes are multiplied only
	 * once rather than again on every later measure.
	 */
	private boolean isAdjustment = false;
	private Drawable background = null;
	
    public FMRelativeLayout(Context context) {
        super(context);
    }

    public FMRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initXMLAttributes(attrs);
    }

    public FMRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initXMLAttributes(attrs);
    }
    
    private void initXMLAttributes(AttributeSet attrs)
    {
    	TypedArray t = this.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_width, android.R.attr.layout_height});
    	this.layoutWidth = t.getLayoutDimension(0, -1);
    	this.layoutHeight = t.getLayoutDimension(1, -1);
	    DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
	    this.designWidth = FMTool.stringToPixel(Configure.instance().getString("ui.design.width"), metrics);
	    this.designHeight = FMTool.stringToPixel(Configure.instance().getString("ui.design.height"), metrics);
	    t.recycle();
	    // The background is held aside and cleared here, then set back at the end of each scaled
	    // onMeasure pass.
	    this.background = this.getBackground();
	    this.setBackgroundDrawable(null);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    	int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    	int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
    	int measureHeigth = MeasureSpec.getSize(heightMeasureSpec);
    	
    	
    	// AT_MOST and UNSPECIFIED both count as wrap when this view decides its own size below.
    	boolean isWrapContentWidth = widthMode != MeasureSpec.EXACTLY;
    	boolean isWrapContentHeight = heightMode != MeasureSpec.EXACTLY;
    	
    	// Example: a 720x1280 design on a 1080x1920 display gives a factor of 1.5 on both axes.
    	FMScale scale = FMTool.getScaleRate(getContext(), FMSize.instance(this.designWidth, this.designHeight));
    	// With a design size above 0, a factor is zero only when the display reports zero pixels
    	// on that axis.
    	if (scale.width == 0.0f || scale.height == 0.0f)
    	{
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    		return;
    	}
    	
    	int height = 0;
    	int width = 0;
    	int wMode = 0;
        int hMode = 0;
        int w = 0, h = 0, topMargin, bottomMargin;

    	for (int idx = 0; idx < this.getChildCount(); ++idx)
    	{
    		View view = this.getChildAt(idx);
    		if (view.getVisibility() == View.GONE)
    			continue;
    		LayoutParams params = (LayoutParams)view.getLayoutParams();
    		
    		w = params.width;
    		h = params.height;
    		// Nested FMRelativeLayout children keep their raw sizes because each one scales its
    		// own XML size in its own onMeasure.
    		if (!(view instanceof FMRelativeLayout))
    		{
	            // A fixed 100px width at 1.5 becomes 150. MATCH_PARENT, WRAP_CONTENT or 0 take the
	            // spec's available width instead.
	            if (params.width > 0)
	                w = (int)(params.width * scale.width);
	            else
	                w = measureWidth;
	            if (params.height > 0)
	                h = (int)(params.height * scale.height);
	            else
	                h = measureHeigth;
    		}

			// Using the smaller factor keeps text within both axes. For example, 20px text with
			// factors 1.5 and 1.2 becomes 24px.
			if (!this.isAdjustment && view instanceof TextView)
			{
				TextView tv = (TextView)view;
	            float textSize = tv.getTextSize();
	            textSize *= Math.min(scale.width, scale.height);
	            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			
	        // Only WRAP_CONTENT measures as AT_MOST. Fixed sizes and MATCH_PARENT are given
	        // EXACTLY at the size worked out above.
	        if (params.width == LayoutParams.WRAP_CONTENT)
	        {
	            wMode = MeasureSpec.AT_MOST;
	        }
	        else
	            wMode = MeasureSpec.EXACTLY;

	        if (params.height == LayoutParams.WRAP_CONTENT)
	        {
	            hMode = MeasureSpec.AT_MOST;
	        }
	        else
	            hMode = MeasureSpec.EXACTLY;
	        
	        // An AT_MOST spec with no room becomes UNSPECIFIED with size 0, so the child
	        // measures freely.
	        if (hMode == MeasureSpec.AT_MOST && h <= 0)
	        {
	        	hMode = MeasureSpec.UNSPECIFIED;
	        	h = 0;
	        }
	        
	        if (wMode == MeasureSpec.AT_MOST && w <= 0)
	        {
	        	wMode = MeasureSpec.UNSPECIFIED;
	        	w = 0;
	        }
	            

	        int widthSpec = MeasureSpec.makeMeasureSpec(w, wMode);
	        int heightSpec = MeasureSpec.makeMeasureSpec(h, hMode);
	        view.measure(widthSpec, heightSpec);
	        
        	// The tallest child plus its scaled margins sets the content height, not the sum of
        	// all children. For example, a child 300px tall with margins 10 and 20 at 1.5 gives 15
        	// + 300 + 30 = 345.
        	topMargin = (int)(params.topMargin * scale.height);
    		bottomMargin = (int)(params.bottomMargin * scale.height);
            
            height = Math.max(height, topMargin + view.getMeasuredHeight() + bottomMargin);
            // likewise the widest child with its horizontal margins sets the content width
            width = Math.max(width, (int)(params.leftMargin * scale.width) + view.getMeasuredWidth() + (int)(params.rightMargin * scale.width));
        }
    	
        // Height follows the children only when the parent spec isn't EXACTLY and this view is
        // WRAP_CONTENT, clamped by resolveSize. Otherwise a positive XML height is scaled (200 at
        // 1.5 gives 300), and failing that the raw spec is kept for the mode stripping below.
        if ((isWrapContentHeight) && this.getLayoutParams().height == LayoutParams.WRAP_CONTENT)
        {
            height = Math.max(height, getSuggestedMinimumHeight());
            height = resolveSize(height, heightMeasureSpec);
        }
        else if (this.layoutHeight > 0)
        	height = (int)(this.layoutHeight * scale.height);
        else
        	height = heightMeasureSpec;
        
        // A wrap-content width uses the children's extent, clamped by the parent spec, as the
        // height does.
        if ((isWrapContentWidth) && this.getLayoutParams().width == LayoutParams.WRAP_CONTENT)
        {
            width = Math.max(width, getSuggestedMinimumWidth());
            width = resolveSize(width, widthMeasureSpec);
        }
        else if (this.layoutWidth > 0)
        	width = (int)(this.layoutWidth * scale.width);
        else
        	width = widthMeasureSpec;
        
        this.isAdjustment = true;
        
        // strip the mode bits (EXACTLY or AT_MOST) when a raw measure spec was taken as the size
        if (MeasureSpec.getMode(width) != MeasureSpec.UNSPECIFIED)
        	width = MeasureSpec.getSize(width);

        if (MeasureSpec.getMode(height) != MeasureSpec.UNSPECIFIED)
        	height = MeasureSpec.getSize(height);
        
        this.setMeasuredDimension(width, height);
        FMLog.write("2. w = %d, h = %d", width, height);
        this.setBackgroundDrawable(this.background);
    }
    
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
    	final int childCount = this.getChildCount();
    	
    	FMScale scale = FMTool.getScaleRate(getContext(), FMSize.instance(this.designWidth, this.designHeight));
    	// With a zero scale onMeasure measured as a plain RelativeLayout, which lays out too.
    	if (scale.width == 0.0f || scale.height == 0.0f)
    	{
    		super.onLayout(changed, left, top, right, bottom);
    		return;
    	}
    	
    	for (int i = 0; i < childCount; i++)
    	{
            View childView = this.getChildAt(i);
            LayoutParams lp = (LayoutParams)childView.getLayoutParams();

            // Margins are scaled by the same factors used in onMeasure: horizontal by width,
            // vertical by height.
            int topMargin = (int)(lp.topMargin * scale.height);
	        int leftMargin = (int)(lp.leftMargin * scale.width);
            int rightMargin = (int)(lp.rightMargin * scale.width);
            int bottomMargin = (int)(lp.bottomMargin * scale.height);
            
            int measuredHeight = childView.getMeasuredHeight();
            int measuredWidth = childView.getMeasuredWidth();
            
            // The display size is used below to pull offsets that fall past the screen back to 0.
            FMSize screen = FMTool.getDisplayScreenSize(getContext());

            // -1 marks an edge not yet set. Edges still negative after the rules and margins get
            // fallbacks just before layout.
            int l = -1;
            int t = -1;
            int r = -1;
            int b = -1;
            // A size above MeasureSpec.EXACTLY still carries mode bits rather than pixels, so the
            // parent's size is used in its place.
            int width = getWidth() > MeasureSpec.EXACTLY ? ((ViewGroup)getParent()).getWidth() : getWidth();
            int height = getHeight() > MeasureSpec.EXACTLY ? ((ViewGroup)getParent()).getHeight() : getHeight();
            
            FMLog.write("%d, %d, %d, %d", lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
            
            int[] rules = lp.getRules();
            // Bottom and right alignment measure from the nearest ancestor whose size has no mode
            // bits, found by FMTool's upward search.
            if (rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == RelativeLayout.TRUE)
    		{
    			t = FMTool.findParentViewHeight(childView) - measuredHeight;
    			b = t + measuredHeight;
    		}
    		if (rules[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE)
    		{
    			l = FMTool.findParentViewWidth(childView) - measuredWidth;
    			r = width;
    		}
            // This branch runs only when some raw margin is nonzero. A child with none keeps only
            // what the alignment rules set.
            if (lp.leftMargin != 0 || lp.topMargin != 0 || lp.rightMargin != 0 || lp.bottomMargin != 0)
            {
	            // A left margin wins over a right one. Example: width 1080, child 200 wide, right
	            // margin 20 at 1.5 scales to 30, giving l = 850 and r = 1050.
	            if (lp.leftMargin > 0)
	            {
	            	l = leftMargin;
	            	r = measuredWidth + leftMargin;
	            }
	            else if (lp.rightMargin > 0)
	            {
	            	l = width - measuredWidth - rightMargin;
	            	r = width - rightMargin;
	            }
	            else
	            {
	            	// With no positive horizontal margin, right-aligned children sit at the right
	            	// edge. Other children keep any left edge already set and end at their
	            	// measured width.
	            	if (rules[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE)
	            	{
	            		l = width - measuredWidth;
	            		r = width;
	            	}
	            	else
	            		r = measuredWidth;
	            }
	            
	            // Centring happens only inside the margin branch and uses the height chosen above.
	            if (rules[RelativeLayout.CENTER_VERTICAL] == RelativeLayout.TRUE)
	            {
	            	t = (height - measuredHeight) / 2;
	            	b = t + measuredHeight;
	            }
	            // The top margin is added after any vertical centring, so a centred child shifts
	            // down by its margin; an edge still unset counts from 0.
	            if (t == -1)
	            	t = 0;
	            if (lp.topMargin > 0)
	            	t += topMargin;
	            b = t + measuredHeight;
	            if (lp.bottomMargin > 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == RelativeLayout.TRUE)
	            {
	            	t -= bottomMargin;
	            	b -= bottomMargin;
	            }

	            // Offsets at or past the screen edge are reset to 0.
	            if (l >= screen.width)
	            	l = 0;
	            if (t >= screen.height)
					t = 0;
	            // Right or bottom edges at or above MeasureSpec.EXACTLY are treated as carrying
	            // mode bits and replaced with the ancestor's size.
	            if (r >= MeasureSpec.EXACTLY)
	            {
	            	r = FMTool.findParentViewWidth(childView);
	            	FMLog.write("childview" + r);
	            }	
	            if (b >= MeasureSpec.EXACTLY)
	            	b = ((ViewGroup)getParent()).getHeight();
            }
            
            // Fallbacks use the raw layout-param margins. A child with no rules and no margins
            // lands at 0,0, with r and b equal to its measured size.
            if (t < 0)
            {
            	if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT)
            		t = 0;
            	else
            		t = lp.topMargin;
            }
            if (l < 0)
            {
            	if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT)
            		l = 0;
            	else
            		l = lp.leftMargin;
            }
    		if (r < 0)
    			r = measuredWidth;
    		if (b < 0)
    			b = measuredHeight;
            
            childView.layout(l, t, r, b);
            
            FMLog.write("childview = %s, l = %d, t = %d, r = %d, b = %d", childView, l, t, r, b);
            FMLog.write("i = %d, changed = %b, left = %d, top = %d, right = %d, bottom = %d", i, changed, left, top, right, bottom);
            FMLog.write("measureWidth = %d, measureHeight = %d", measuredWidth, measuredHeight);
    	}
    }

}
