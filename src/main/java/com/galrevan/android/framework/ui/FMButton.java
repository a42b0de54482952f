package com.galrevan.android.framework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.galrevan.android.framework.request.RequestCallback;
import com.galrevan.android.framework.request.RequestHandler;
import com.galrevan.android.framework.request.RequestObject;
import com.galrevan.android.framework.utility.FMFileHandler;

/**
 * Button whose background can come from a URL; any drawable with a positive intrinsic size becomes
 * a state list with a greyed pressed/focused variant.
 */
public class FMButton extends Button {
	
	View.OnClickListener listener = null;
	private int selectedImageResId = 0;
	
	
	public FMButton(Context context) {
		super(context);
	}

	public FMButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FMButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Creates a Bitmap from the given Drawable.
	 * 
	 * @param drawable
	 *            The Drawable which should be converted into a Bitmap. Must not be <i>null</i>.
	 * 
	 * @return A Bitmap object with the same height and width as the given
	 *         drawable.
	 */
	public static Bitmap drawableToBitmap(final Drawable drawable) {
		final Bitmap bitmap; // the resulting Bitmap

		// Is the Drawable already a Bitmapdrawable?
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else { // convert the Drawable to an Bitmap
			// A drawable with no intrinsic size reports -1 here, and createBitmap rejects
			// non-positive sizes; setBackgroundDrawable only calls this after checking both sizes
			// are positive.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap); // set the Drawable onto
														// the Canvas
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); // go
																				// on
																				// Drawing
																				// the
																				// Drawable
																				// on
																				// the
																				// Canvas
			drawable.draw(canvas);
		}
		return bitmap;
	}
	
	public void setBackgroundDrawable(String url){
		// Only URLs starting with "http" are handled; a null URL throws.
		if(url.startsWith("http")){
			// load from cache
			Bitmap bitmap = FMFileHandler.bitmapByCacheName(this.getContext(), url);
			// A cached bitmap is shown at once, but the request below still runs, so the
			// background is set a second time when the download finishes.
			if(bitmap != null) {
				// set state
				Drawable d = new BitmapDrawable(bitmap);
				// with specific style
				this.setBackgroundDrawable(d);
			}
		
			// construct request
			RequestHandler handler = new RequestHandler();
			RequestObject ro = new RequestObject();
			ro.setUrl(url);
			ro.setMethod(RequestObject.METHOD.GET);
			handler.request(ro, new RequestCallback(){
				
				@Override
				public void detectRequestStatus(RequestHandler handler,
						RequestStatus status) {
					if(status == RequestStatus.Finish){
						// Decoding uses the same received stream that is then written to the
						// cache, so the cached file holds exactly the bytes that decoded.
						System.out.println("aa" + handler.getIdentify());
						byte[] bytes = handler.getReveiveOutputStream().toByteArray();
						Bitmap newBitmap = BitmapFactory.decodeByteArray(bytes,0, bytes.length);
						// if image resource load failed
						if(newBitmap == null) return;
						
						Drawable d = new BitmapDrawable(newBitmap);
						//store image data in file
						FMFileHandler.writeToCacheFile(getContext(), handler.getReveiveOutputStream(), url);
						setBackgroundDrawable(d);
					}
				}
				
			});
		}
	}
	
	@Override
	public void setBackgroundDrawable(Drawable d){
		// Drawables without a positive intrinsic size, such as colors, are set as they are, with
		// no pressed state; null clears the background.
		if(d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0){
			Bitmap bitmap = drawableToBitmap(d.getCurrent());
			// The copy is mutable so the canvas can draw onto it; the source bitmap may be the
			// drawable's own and stays untouched.
			Bitmap bitmapFinal = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas c = new Canvas(bitmapFinal);
			Paint p = new Paint();
			// Multiplying by this grey darkens every channel to about 65% (0xA7 = 167 of 255),
			// which gives the pressed look.
			p.setColorFilter(new PorterDuffColorFilter(0xFFA7A7A7, PorterDuff.Mode.MULTIPLY));
			
			// The bitmap is drawn onto itself through the filter, so the darkening happens in
			// place.
			c.drawBitmap(bitmapFinal, 0, 0, p);
			
			Drawable pressedDrawable = new BitmapDrawable(this.getResources(), bitmapFinal);
			
			
			
			// StateListDrawable uses the first entry that matches, so the specific states come
			// before plain enabled, and the empty set is the catch-all last.
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
			bg.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, pressedDrawable);
			if(selectedImageResId != 0){
				// The cast requires the selected image resource to be a bitmap drawable.
				Drawable selectedDrawable = (BitmapDrawable) this.getContext().getResources().getDrawable(selectedImageResId);
				bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, selectedDrawable);
			} else {
				bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, pressedDrawable);
			}
			bg.addState(new int[]{android.R.attr.state_enabled}, d);
			bg.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
			bg.addState(new int[]{}, d);
	        super.setBackgroundDrawable(bg);
		} else {
			super.setBackgroundDrawable(d);
		}
	}
	
	public int getSelectedImage(){
		return this.selectedImageResId;
	}
	/**
	 * set selected image by resource id
	 * @param resid: resource id for selected image
	 */
	public void setSelectedImage(int resid){
		if(resid != 0){
			this.selectedImageResId = resid;
			// The new selected entry comes after the enabled entry, and a match stops at the first
			// hit, so it may never be chosen. Passing the list back through setBackgroundDrawable
			// flattens it into a single bitmap. A background that is no state list, such as a
			// color, is set again as it is.
			Drawable bg = this.getBackground();
			if(bg instanceof StateListDrawable){
				Drawable selectedDrawable = this.getContext().getResources().getDrawable(this.selectedImageResId);
				((StateListDrawable) bg).addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, selectedDrawable);
			}
			this.setBackgroundDrawable(bg);
		}
	}
}
