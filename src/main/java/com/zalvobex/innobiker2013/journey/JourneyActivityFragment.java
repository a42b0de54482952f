/*
 * Hosts a JourneyFragment with layout_journey as its root and creates one FMMapView kept in the
 * static mapView, which JourneyDetailFragment later takes and places into its own layout.
 */
package com.zalvobex.innobiker2013.journey;

import android.os.Bundle;

import com.galrevan.android.framework.activity.FMFragmentActivity;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.librarys.FMMapView;

public class JourneyActivityFragment extends FMFragmentActivity {

	public static FMMapView mapView = null;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		initWithRootFragment( new JourneyFragment().setLayoutResourceId( R.layout.layout_journey ) );
		mapView = new FMMapView( this, "YOUR_MAPS_API_KEY" );
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
