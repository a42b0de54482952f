/*
 * Shows up to three photo thumbnails for the journey stored in journeyID. The constructor takes
 * that id from the location catcher, inflates the layout, and then queries the journey-photo
 * database handler for matching records and fills the three image views. reloadData runs the same
 * query and fill again. setJourneyID only stores the id, so reloadData must follow it before the
 * views change.
 */
package com.zalvobex.innobiker2013.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.utility.FMFileHandler;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.librarys.FMLocationCatcher;

import java.util.ArrayList;
import java.util.List;

public class HCAlbumPreview extends LinearLayout
{
	Context context;
	/**
	 * Stays -1 until the constructor reads the current journey id.
	 */
	int journeyID = -1;
	private List<DataObject> datas = new ArrayList<DataObject>();
	
	private ImageView image01, image02, image03;

	public HCAlbumPreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	        
        this.context = context;
        FMLocationCatcher locationCatcher = FMLocationCatcher.instance(context);
        journeyID = locationCatcher.getJourneyId();
        
        inflate(context, R.layout.layout_album_preview, this);
        
        // In the layout editor, the view lookups and database access are skipped, so only the
        // inflated layout shows.
        if(!this.isInEditMode())
        {
        	image01 = 	(ImageView)this.findViewById(R.id.img_1);
	        image02 = 	(ImageView)this.findViewById(R.id.img_2);
	        image03 = 	(ImageView)this.findViewById(R.id.img_3);
	        
	        getData();
	        
	        createView();
        }
	}
	
	public void reloadData()
	{
		getData();
		createView();
	}
	
	public void setJourneyID(int _id) { journeyID = _id; }
	
	private void getData()
    {
    	DatabaseHandler dbHandler = (DatabaseHandler)Commander.instance().handlerWithName("fm.db.innobike.journey.photo");

    	Criteria criteria1 = new Criteria("journey.id", String.valueOf(journeyID));
    	
    	datas.clear();
    	// The handler's result replaces the list object, so the clear only empties the old list.
    	datas=dbHandler.getDataByCriteria(criteria1);
    }
	
	void createView()
	{
		// Each image view's id doubles as its index into the photo list
		for (int i = 0; i < 3; i++)
		{
			if (i == 0) 
			{
				image01.setId(i);
				cellContent(image01);
			}
			else if (i == 1) 
			{
				image02.setId(i); cellContent(image02);
			}
			else
			{
				image03.setId(i); cellContent(image03);
			}
				
		}
	}
	
	private void cellContent(ImageView image)
	{
		// With two photos, ids 0 and 1 show bitmaps and id 2 becomes GONE, taking no space.
		if(image.getId() < datas.size())
		{
			image.setVisibility(View.VISIBLE);
	    	// The bitmap is looked up by the record's "photo.sname" value.
	    	Bitmap bmp = FMFileHandler.bitmapByName((String)datas.get(image.getId()).getVariable("photo.sname"));
	    	image.setImageBitmap(bmp);
		}
		else image.setVisibility(View.GONE);
	}
}
