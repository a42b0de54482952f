/*
 * Lists the stored journeys and lets the user open one or delete one. onResume reloads `datas`
 * through getData and redraws the list. The data source builds each row from `datas` by position,
 * and isEdit chooses between a plain title and an editable title with a delete button. Tapping a
 * row packs the journey's id, distance, elapsed time and speed into a bundle and shows
 * JourneyDetailActivity inside JourneyActivityGroup's local activity manager. Deleting asks for
 * confirmation, slides and fades the row out, and only when that animation ends removes the
 * journey's photo files and its journey, gps and photo records.
 */
package com.zalvobex.innobiker2013.journey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.ui.FMButton;
import com.galrevan.android.framework.ui.FMIndexPath;
import com.galrevan.android.framework.ui.FMListView;
import com.galrevan.android.framework.utility.FMFileHandler;
import com.zalvobex.innobiker2013.R;

import java.util.HashMap;
import java.util.List;

public class JourneyActivity extends Activity {
	private boolean	isEdit		= false;
	/**
	 * When true, getItemView gives each delete button a 300 ms fade; onAnimationEnd sets it back
	 * to false so later redraws do not fade again.
	 */
	private boolean	animation	= false;

	FMListView		tableView;
	ViewPager		mPager;
	PagerAdapter	mPagerAdapter;

	/**
	 * Row index into this list is what every adapter, click and delete callback uses, so it must
	 * match what the list draws; it stays null until getData runs in onResume.
	 */
	private List< DataObject > datas = null;
	/**
	 * Keyed by a journey id turned into a string; afterTextChanged fills it with the title fields
	 * the user has typed into.
	 */
	private HashMap< String, EditText > editHash = new HashMap< String, EditText >();

	/**
	 * Photo records are read before anything is deleted because their full and photo.sname file
	 * names are needed to remove the files; once the photo rows are gone those names are lost. The
	 * same journey.id criteria then deletes the journey, gps and photo rows.
	 */
	private void deleteJourney( int id )
	{
		Commander cmd = Commander.instance();

		DatabaseHandler handler_journey = ( DatabaseHandler )cmd.handlerWithName( "fm.db.innobike.journey" );
		DatabaseHandler handler_gps = ( DatabaseHandler )cmd.handlerWithName( "fm.db.innobike.journey.gps" );
		DatabaseHandler handler_photo = ( DatabaseHandler )cmd.handlerWithName( "fm.db.innobike.journey.photo" );

		// The criteria value is the id as text, e.g. id 7 becomes "7".
		Criteria criteria = new Criteria( "journey.id", String.valueOf( id ) );

		List< DataObject > datas = handler_photo.getDataByCriteria( criteria );

		for( DataObject o : datas )
		{
			String name = ( String )o.getVariable( "photo.name" );
			FMFileHandler.deleteByName( name );

			String sname = ( String )o.getVariable( "photo.sname" );
			FMFileHandler.deleteByName( sname );
		}

		handler_journey.deleteByCriteria( criteria );
		handler_gps.deleteByCriteria( criteria );
		handler_photo.deleteByCriteria( criteria );
	}

	/**
	 * Returns false for every key without calling super, so this activity consumes no key itself.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Re-querying on each resume, e.g. when coming back from the detail screen, keeps the list
		// in step with the database.
		getData();
		tableView.reloadData();
		System.out.println( "------" );

	}

	/**
	 * `view` is the delete button: its id was set to the row index in getItemView, and its
	 * grandparent is taken as the row cell. The dialog is built on JourneyActivityGroup.group
	 * rather than on this activity, and the null negative listener just closes it.
	 */
	private void showAlert2Deletes( final View view )
	{
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder( JourneyActivityGroup.group );
		MyAlertDialog.setTitle( this.getResources().getString( R.string.delete_title ) );
		MyAlertDialog.setMessage( this.getResources().getString( R.string.delete_message ) );

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface arg0, int arg1 )
			{
				// Read when OK is pressed and used after the animation as the index into `datas`.
				final int cellnum = view.getId();

				ViewGroup cell = ( ViewGroup )( view.getParent().getParent() );

				// The row slides 480 px right over 1000 ms while fading out in 300 ms, so it is
				// invisible long before the slide ends; the set ends with its longest child, after
				// 1000 ms.
				AnimationSet animationSet = new AnimationSet( true );
				Animation animationA = new TranslateAnimation( 0, 480, 0, 0 );
				Animation animationB = new AlphaAnimation( 1, 0 );
				animationA.setDuration( 1000 );
				animationB.setDuration( 300 );
				animationSet.addAnimation( animationA );
				animationSet.addAnimation( animationB );

				animationSet.setAnimationListener( new Animation.AnimationListener() {

					@Override
					public void onAnimationStart( Animation animation )
					{
					}

					@Override
					public void onAnimationRepeat( Animation animation )
					{
					}

					// Deletion waits for the end of the slide so the row stays in `datas` while it
					// is drawn moving. The id is read before remove so the index still points at
					// the tapped journey: tapping row 2 deletes the journey at datas[2], then
					// removes index 2 so later rows shift up before reloadData.
					@Override
					public void onAnimationEnd( Animation animation )
					{
						Integer id = ( Integer )datas.get( cellnum ).getVariable( "journey.id" );

						deleteJourney( id );
						JourneyActivity.this.animation = false;

						datas.remove( cellnum );
						tableView.reloadData();
					}
				} );

				// setAnimation, startNow and invalidate together start the set on the cell at once
				// instead of waiting for the next layout pass.
				cell.setAnimation( animationSet );
				animationSet.startNow();
				cell.invalidate();
			}
		};

		MyAlertDialog.setPositiveButton( this.getResources().getString( R.string.delete_yes ), OkClick );
		MyAlertDialog.setNegativeButton( this.getResources().getString( R.string.delete_no ), null );
		MyAlertDialog.show();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		System.out.println( "=======" );
		this.setContentView( R.layout.layout_journey );

		tableView.delegate = new FMListView.Delegate() {
			@Override
			public void didSelectRowAtIndexPath( View cell, FMIndexPath indexPath )
			{
				Log.e( "onresume", "onresume" );

				// The keys id, distance, duration and speed are read back by
				// JourneyDetailActivity. The casts need journey.id and journey.elapsed to be
				// Integer and journey.distance and journey.speed to be Float, or a
				// ClassCastException is thrown.
				final Intent intent = new Intent( getParent(), JourneyDetailActivity.class );
				Bundle bunde = new Bundle();
				bunde
				.putInt( "id", ( Integer )datas.get( indexPath.row )
						.getVariable( "journey.id" ) );
				bunde.putFloat( "distance", ( Float )datas.get( indexPath.row )
						.getVariable( "journey.distance" ) );
				bunde.putInt( "duration", ( Integer )datas.get( indexPath.row )
						.getVariable( "journey.elapsed" ) );
				bunde.putFloat( "speed", ( Float )datas.get( indexPath.row )
						.getVariable( "journey.speed" ) );
				intent.putExtras( bunde );
				// The detail screen runs in the group's LocalActivityManager under the fixed name
				// "JourneyDetailActivity". Its decor view replaces the group's content, and the
				// name is appended to JourneyActivityGroup.mIdList.
				Window w = JourneyActivityGroup.group
						.getLocalActivityManager()
						.startActivity(
								"JourneyDetailActivity",
								intent
								);

				JourneyActivityGroup.mIdList.add( "JourneyDetailActivity" );
				final View view = w.getDecorView();
				JourneyActivityGroup.group.setContentView( view );

			}
		};

		tableView.dataSource = new FMListView.DataSource() {
			@Override
			public int numberOfSectionsInListView( FMListView.FMBaseAdapter ad )
			{
				return 0;
			}

			@Override
			public int numberOfRowsInSection( FMListView.FMBaseAdapter ad, int section )
			{
				// The row count follows `datas`, so a null `datas` here throws.
				return datas.size();
			}

			@Override
			public View getItemView( FMListView parent, View convertView, final FMIndexPath indexPath )
			{
				// convertView is ignored, so each call inflates a fresh cell and attaches new
				// listeners.
				View cell = getLayoutInflater().inflate( R.layout.cell_journey_list, null );

				TextView txtTitle = ( TextView )cell.findViewById( R.id.journey_list_txt_title );
				txtTitle.setText( ( String )datas.get( indexPath.row ).getVariable( "journey.name" ) );

				int cellNum = indexPath.row;
				final EditText editTitle = ( EditText )cell.findViewById( R.id.journey_list_edit_title );
				// The title field's view id becomes the journey id, which afterTextChanged turns
				// into the editHash key, e.g. journey 12 gives "12".
				editTitle.setId( ( Integer )datas.get( indexPath.row ).getVariable( "journey.id" ) );
				editTitle.setText( ( String )datas.get( indexPath.row ).getVariable( "journey.name" ) );
				editTitle.addTextChangedListener( new TextWatcher() {

					@Override
					public void onTextChanged( CharSequence s, int start, int before, int count )
					{
					}

					@Override
					public void beforeTextChanged( CharSequence s, int start, int count, int after )
					{
					}

					@Override
					public void afterTextChanged( Editable s )
					{
						// Puts the field into editHash under String.valueOf of its id whenever the
						// lookup by the raw journey.id value returns null.
						EditText edit = editHash.get( datas.get( cellNum ).getVariable( "journey.id" ) );
						if( edit == null )
						{
							String key = String.valueOf( editTitle.getId() );
							editHash.put( key, editTitle );
						}
					}
				} );

				final FMButton deleteView = ( FMButton )cell.findViewById( R.id.journey_btn_delete );
				// The button id is the row position in `datas`, not the journey id;
				// showAlert2Deletes reads it back as cellnum.
				deleteView.setId( indexPath.row );

				deleteView.setOnClickListener( new android.view.View.OnClickListener() {

					@Override
					public void onClick( View arg0 )
					{
						showAlert2Deletes( arg0 );

					}
				} );

				final AnimationSet set = new AnimationSet( true );
				// The fade runs 0 to 1 as edit mode shows the button and 1 to 0 as it hides it; it
				// is attached only while `animation` is true.
				Animation an = isEdit ? new AlphaAnimation( 0, 1 ) : new AlphaAnimation( 1, 0 );
				if( animation )
				{
					an.setDuration( 300 );
					set.addAnimation( an );
					deleteView.setAnimation( set );
				}
				if( isEdit )
				{

					deleteView.setVisibility( View.VISIBLE );
					editTitle.setVisibility( View.VISIBLE );
					txtTitle.setVisibility( View.GONE );
				}
				else
				{
					deleteView.setVisibility( View.GONE );
					editTitle.setVisibility( View.GONE );
					txtTitle.setVisibility( View.VISIBLE );
				}

				return cell;
			}

			@Override
			public View getSectionView( FMListView parent, View convertView, int section )
			{
				return null;
			}

		};
	}

	/**
	 * A null criteria is passed to the journey handler and `datas` is replaced, so any row index
	 * taken before this call may now point at a different journey.
	 */
	private void getData()
	{
		datas = ( ( DatabaseHandler )Commander.instance().handlerWithName( "fm.db.innobike.journey" ) ).getDataByCriteria( null );
	}



}
