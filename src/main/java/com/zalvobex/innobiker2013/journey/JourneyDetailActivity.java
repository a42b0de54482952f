/*
 * Shows one journey's statistics and photos beside a map. onCreate reads the id, distance, speed
 * and duration extras that JourneyActivity's row tap puts in the intent. It formats them with the
 * unit from the "settings" preferences, loads the journey's photo records and adds a 100x100
 * thumbnail for each one. Tapping a thumbnail pins that photo on the FMMapView, which is also
 * given the journey id to show its locations. Back finishes the screen; share starts ShareActivity
 * through JourneyActivityGroup.
 */
package com.zalvobex.innobiker2013.journey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.ui.FMButton;
import com.galrevan.android.framework.utility.FMFileHandler;
import com.google.android.maps.MapActivity;
import com.zalvobex.innobiker2013.Functions;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.librarys.FMMapView;
import com.zalvobex.innobiker2013.librarys.HorizontalListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class JourneyDetailActivity extends MapActivity {
	private HorizontalListView	listview;
	private FMMapView			mapView;

	static class ViewHolder {
		ImageView image01;

	}

	/**
	 * Photo records for this journey; each thumbnail's view id is its index into this list.
	 */
	private List< DataObject >	datas				= new ArrayList< DataObject >();
	private List< ImageView >	listImage			= new ArrayList< ImageView >();
	private List< Bitmap >		listBit				= new ArrayList< Bitmap >();
	private String				albumName;
	private Bitmap				bitm;
	private TextView			txtDistance, txtSpeed, txtDur, txtCaroli;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.layout_journey_detail );

		FMButton btnBack = ( FMButton )findViewById( R.id.journey_btn_back );
		btnBack.setOnClickListener( new android.view.View.OnClickListener() {
			public void onClick( View arg0 ) {

				finish();

			}

		} );

		FMButton btn_fb = ( FMButton )findViewById( R.id.journey_btn_fb );
		btn_fb.setOnClickListener( new android.view.View.OnClickListener() {
			public void onClick( View arg0 ) {

				Intent i = new Intent( JourneyDetailActivity.this, ShareActivity.class );
				Bundle bundle = new Bundle();
				bundle.putInt( "id", getIntent().getExtras().getInt( "id" ) );
				i.putExtras( bundle );
				// Started for a result from the group activity, so the result with request code
				// 1193049 goes to JourneyActivityGroup, not here.
				JourneyActivityGroup.group.startActivityForResult( i, 1193049 );
			}

		} );

		// Bundle.getInt returns 0 when the "id" key is missing.
		Integer id = getIntent().getExtras().getInt( "id" );

		txtDistance = ( TextView )findViewById( R.id.journey_deatail_txt_dis );
		txtSpeed = ( TextView )findViewById( R.id.journey_deatail_txt_speed );
		txtCaroli = ( TextView )findViewById( R.id.journey_deatail_txt_calo );
		txtDur = ( TextView )findViewById( R.id.journey_deatail_txt_dura );

		// distance
		float fdistance = getIntent().getExtras().getFloat( "distance" );
		// new BigDecimal(float) keeps the float's exact binary value, and setScale(2,
		// ROUND_HALF_UP) rounds that to two decimals, e.g. 3.14159 gives 3.14.
		BigDecimal b1 = new BigDecimal( fdistance );
		double distantce = b1.setScale( 2, BigDecimal.ROUND_HALF_UP).doubleValue();
		SharedPreferences settings = getSharedPreferences( "settings", MODE_PRIVATE );
		// String.valueOf(double) prints no padding, so 3.1 shows as "3.1". The unit defaults to
		// "", which leaves a trailing space.
		String sdistance = String.format( "%s %s", String.valueOf( distantce ),
				settings.getString( "unit", "" ) );
		txtDistance.setText( sdistance );

		// speed
		float fspeed = getIntent().getExtras().getFloat( "speed" );
		BigDecimal b2 = new BigDecimal( fspeed );
		// Scale 0 rounds to a whole number but doubleValue keeps ".0", so 17.6 is shown as "18.0
		// <unit>/<hour string>".
		double dspeed = b2.setScale( 0, BigDecimal.ROUND_HALF_UP).doubleValue();

		String sspeed = String.format( "%s %s/%s", String.valueOf( dspeed ), settings
				.getString( "unit", "" ), this.getResources()
				.getString( R.string.settings_unit_hr ) );

		txtSpeed.setText( sspeed );

		// duration
		int du = getIntent().getExtras().getInt( "duration" );
		String str = Functions.Sec2Str( du );
		txtDur.setText( str );

		// caroli
		// Calories are worked out from the duration in seconds alone, through Functions.getCaroli.
		String caroli = String.valueOf( Functions.getCaroli( du, this ) );
		txtCaroli.setText( String.format( "%s %s", caroli, this.getResources()
				.getString( R.string.settings_unit_cal ) ) );

		Commander cmd = Commander.instance();
		DatabaseHandler handelr = ( DatabaseHandler )cmd.handlerWithName( "fm.db.innobike.journey.photo" );
		Criteria criteria = new Criteria( "journey.id", String.valueOf( id ) );
		datas = handelr.getDataByCriteria( criteria );

		LinearLayout linearScroll = ( LinearLayout )findViewById( R.id.journey_linear_detail );

		int idx = 0;

		// idx runs alongside the loop so each image's id equals its position; the click listener
		// uses that id with datas.get, so the two must stay aligned. The thumbnail bitmap comes
		// from photo.sname.
		for( DataObject object : datas )
		{
			ImageView image = new ImageView( this );
			image.setId( idx );

			// Fixed 100x100 px thumbnails with 3 px side margins and a 10 px top margin.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( 100, 100 );
			param.setMargins( 3, 10, 3, 0 );
			image.setLayoutParams( param );

			Bitmap bit = FMFileHandler.bitmapByName( ( String )datas.get( idx )
					.getVariable( "photo.sname" ) );
			image.setBackgroundDrawable( new BitmapDrawable( bit ) );

			image.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick( View arg0 )
				{
					mapView.pinByPhotoObject( datas.get( arg0.getId() ) );

				}
			} );

			linearScroll.addView( image );

			idx++;
		}

		// The click listener reads the mapView field when clicked, and it is set here before any
		// thumbnail can be tapped.
		mapView = ( FMMapView )findViewById( R.id.mapView );
		mapView.addLocationByJourneyId( id );
	}

	/**
	 * MapActivity requires this; returning true reports that the map shows route information.
	 */
	@Override
	protected boolean isRouteDisplayed()
	{
		return true;
	}

}
