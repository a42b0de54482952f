/*
 * Fragment form of the journey detail screen, filled in each time viewDidAppear runs. It reads id,
 * distance, speed and duration through getVariable, formats them the same way as
 * JourneyDetailActivity, sets share and back buttons on the fragment bar, and rebuilds the photo
 * strip from cell_journey_detail cells. The map is the shared JourneyActivityFragment.mapView. It
 * is given the journey id and added to linear_map here, and onStop removes it so the same view can
 * be attached again next time, since a view can have only one parent.
 */
package com.zalvobex.innobiker2013.journey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.ui.FMButton;
import com.galrevan.android.framework.utility.FMFileHandler;
import com.zalvobex.innobiker2013.FBRepostFragment;
import com.zalvobex.innobiker2013.Functions;
import com.zalvobex.innobiker2013.MainTabHost;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.librarys.FMMapView;
import com.zalvobex.innobiker2013.librarys.HorizontalListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class JourneyDetailFragment extends FBRepostFragment
{
	/**
	 * Static copy of the shared map; thumbnail clicks pin photos through it.
	 */
	private static FMMapView mapView = null;
	
	private HorizontalListView listview;

	private List< DataObject > datas = new ArrayList< DataObject >();
	private List< ImageView > listImage = new ArrayList< ImageView >();
	private List< Bitmap > listBit = new ArrayList< Bitmap >();
	private String albumName;
	private TextView txtDistance, txtSpeed, txtDur, txtCaroli;

	@Override
	protected void viewDidAppear( ViewGroup view )
	{
		super.viewDidAppear( view );
		
		fragmentBar.setBackgroundResource( R.drawable.fragmentbar );
		fragmentBar.setTitle( getActivity().getResources().getString( R.string.journey_title ) );
		
		FMButton rightButton = new FMButton( getActivity() );
		rightButton.setOnClickListener( new android.view.View.OnClickListener() {
			public void onClick( View arg0 ) {

				Intent i = new Intent( getActivity(), ShareActivity.class );
				Bundle bundle = new Bundle();
				// getVariable values are cast to Integer or Float; a missing value unboxes null
				// and throws NullPointerException.
				bundle.putInt( "id", (Integer)getVariable( "id" ) );
				i.putExtras( bundle );
				// Request code 123; the result goes to the hosting activity because it makes the
				// call.
				getActivity().startActivityForResult( i, 123 );
			}

		} );
		rightButton.setBackgroundResource(  R.drawable.btn_fb );
		fragmentBar.setRightButton( rightButton );
		
		FMButton leftButton = new FMButton( getActivity() );
		leftButton.setOnClickListener( new android.view.View.OnClickListener() {
			public void onClick( View arg0 ) {

				// Back does not pop a fragment: it starts MainTabHost with "cate" set to 1 and
				// finishes the hosting activity.
				Intent it = new Intent( getActivity(), MainTabHost.class);

				Bundle bundle = new Bundle();
				bundle.putInt( "cate", 1 );
				it.putExtras(bundle);
				startActivity(it);
				getActivity().finish();
			}

		} );
		leftButton.setBackgroundResource( R.drawable.a0202_btnback );
		fragmentBar.setLeftButton( leftButton );

		Integer id = (Integer)getVariable( "id" );

		txtDistance = ( TextView )view.findViewById( R.id.journey_deatail_txt_dis );
		txtSpeed = ( TextView )view.findViewById( R.id.journey_deatail_txt_speed );
		txtCaroli = ( TextView )view.findViewById( R.id.journey_deatail_txt_calo );
		txtDur = ( TextView )view.findViewById( R.id.journey_deatail_txt_dura );

		// distance
		float fdistance = (Float)getVariable( "distance" );
		BigDecimal b1 = new BigDecimal( fdistance );
		// Rounds the exact float value to two decimals with ROUND_HALF_UP, as the activity screen
		// does.
		double distantce = b1.setScale( 2, BigDecimal.ROUND_HALF_UP ).doubleValue();
		SharedPreferences settings = getActivity().getSharedPreferences( "settings", Context.MODE_PRIVATE );

		String sdistance = String.format( "%s %s", String.valueOf( distantce ), settings.getString(
				"unit", "" ) );
		txtDistance.setText( sdistance );

		// speed
		float fspeed = (Float)getVariable( "speed" );
		BigDecimal b2 = new BigDecimal( fspeed );
		double dspeed = b2.setScale( 0, BigDecimal.ROUND_HALF_UP ).doubleValue();

		String sspeed = String.format( "%s %s/%s", String.valueOf( dspeed ), settings.getString(
				"unit", "" ), this.getResources().getString( R.string.settings_unit_hr ) );

		txtSpeed.setText( sspeed );

		// duration
		int du = (Integer)getVariable( "duration" );
		String str = Functions.Sec2Str( du );
		txtDur.setText( str );

		// caroli
		String caroli = String.valueOf( Functions.getCaroli( du, getActivity() ) );
		txtCaroli.setText( String.format( "%s %s", caroli, this.getResources().getString(
				R.string.settings_unit_cal ) ) );

		Commander cmd = Commander.instance();
		DatabaseHandler handelr = ( DatabaseHandler )cmd.handlerWithName( "fm.db.innobike.journey.photo" );
		Criteria criteria = new Criteria( "journey.id", String.valueOf( id ) );
		datas = handelr.getDataByCriteria( criteria );

		LinearLayout linearScroll = ( LinearLayout )view.findViewById( R.id.journey_linear_detail );
		// viewDidAppear may run more than once on the same view; without this clear, the
		// thumbnails would be added again on each appearance.
		linearScroll.removeAllViews();

		int idx = 0;

		for( DataObject object : datas )
		{
			View cell = getActivity().getLayoutInflater().inflate( R.layout.cell_journey_detail, null);
			
			ImageView image = (ImageView)cell.findViewById( R.id.journey_detail_image );
			// The image id is its index, which the click listener uses to find the photo in
			// `datas`.
			image.setId( idx );

			Bitmap bit = FMFileHandler.bitmapByName( (String)datas.get( idx ).getVariable( "photo.sname" ) );
			image.setBackgroundDrawable( new BitmapDrawable( bit ) );

			image.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick( View arg0 )
				{
					mapView.pinByPhotoObject( datas.get( arg0.getId() ) );
				}
			} );

			linearScroll.addView( cell);
			idx++;
		}

		
		// Uses the map created in JourneyActivityFragment.onCreate, which must have run first or
		// this call throws.
		mapView = JourneyActivityFragment.mapView;
		mapView.addLocationByJourneyId( id );
		
		LinearLayout linear = (LinearLayout)view.findViewById( R.id.linear_map );
		// FILL_PARENT in both directions makes the map fill linear_map.
		mapView.setLayoutParams(new ViewGroup.LayoutParams(
	            ViewGroup.LayoutParams.FILL_PARENT,
	            ViewGroup.LayoutParams.FILL_PARENT));
        mapView.setClickable(true);
        linear.addView(mapView);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Removing the shared map from linear_map lets the next viewDidAppear add it again;
		// addView on a view that still has a parent throws IllegalStateException.
		ViewGroup mapContainer = ( ViewGroup )view.findViewById( R.id.linear_map );
		mapContainer.removeAllViews();
	}

}
