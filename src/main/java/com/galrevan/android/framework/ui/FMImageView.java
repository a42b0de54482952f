package com.galrevan.android.framework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.request.RequestCallback;
import com.galrevan.android.framework.request.RequestHandler;
import com.galrevan.android.framework.request.RequestObject;
import com.galrevan.android.framework.utility.FMFileHandler;

/**
 * Image view whose background can load from a URL, through a file cache and then the shared
 * "fm.request" handler.
 */
public class FMImageView extends ImageView {
	
	View.OnClickListener listener = null;
	
	public FMImageView(Context context) {
		super(context);
	}

	public FMImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FMImageView(Context context, AttributeSet attrs, int defStyle) {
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
		if(url == null) return;
		// Null is ignored; only a URL starting with "http" is loaded.
		if(url.startsWith("http")){
			// load from cache
			Bitmap bitmap = FMFileHandler.bitmapByCacheName(this.getContext(), url);
			// A cache hit skips the network entirely; only a miss starts a request.
			if(bitmap != null) {
				// set state
				Drawable d = new BitmapDrawable(bitmap);
				// with specific style
				this.setBackgroundDrawable(d);
			} else {
				// Requires a RequestHandler registered under "fm.request"; otherwise the cast or
				// the request call fails.
				RequestHandler handler = (RequestHandler) Commander.instance().handlerWithName("fm.request");
				RequestObject ro = new RequestObject();
				ro.setUrl(url);
				ro.setMethod(RequestObject.METHOD.GET);
				handler.request(ro, new RequestCallback(){
					
					@Override
					public void detectRequestStatus(RequestHandler handler,
							RequestStatus status) {
						if(status == RequestStatus.Finish){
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
	}
}
