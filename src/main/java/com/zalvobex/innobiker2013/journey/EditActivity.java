/*
 * Shows the photos of one journey as a grid, three to a row, and lets the user select and delete
 * them. The journey id comes from the launching intent's id extra, and photo rows are read through
 * the journey-photo database handler into datas, which the list data source reads by index. An
 * edit button shows the check buttons and the bottom delete bar, and selections are kept in two
 * maps keyed by the photo's index. Deleting removes the matching database rows and both image
 * files of each photo, then reloads datas and the grid. Outside edit mode, a tapped photo opens
 * PhotoViewActivity.
 */
package com.zalvobex.innobiker2013.journey;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.database.Criteria;
import com.galrevan.android.framework.database.DatabaseHandler;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.ui.FMButton;
import com.galrevan.android.framework.ui.FMImageView;
import com.galrevan.android.framework.ui.FMIndexPath;
import com.galrevan.android.framework.ui.FMListView;
import com.galrevan.android.framework.utility.FMFileHandler;
import com.zalvobex.innobiker2013.FBRepost;
import com.zalvobex.innobiker2013.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditActivity  extends FBRepost {

	private FMListView photoListView;
	/**
	 * Current photo rows for the journey; a grid slot's view id is an index into this list.
	 */
	private List<DataObject> datas = new ArrayList<DataObject>();
	private ViewHolder holder;
	private Integer journeyID;
	/**
	 * Selected photos keyed by their index in datas as a string; deletebtn holds the check button
	 * under the same key so it can be reset after deleting.
	 */
	private HashMap<String, DataObject> deleteId = new HashMap<String, DataObject>();
	private HashMap<String, FMButton> deletebtn = new HashMap<String, FMButton>();
	/**
	 * True while the bottom bar and check buttons are shown.
	 */
	private boolean isEdit = false;
	private boolean animation = false;
	static class ViewHolder {
		FMButton btn01;
		FMButton btn02;
		FMButton btn03;
		FMImageView image01;
		FMImageView image02;
		FMImageView image03;
	}
	private LinearLayout ll_bottom;

	/**
	 * Replaces datas with the rows whose journey.id equals journeyID; the clear empties the
	 * previous list before the reference moves to the handler's result.
	 */
	private void getData(){
		DatabaseHandler handelr = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.photo");
		Criteria criteria = new Criteria("journey.id", String.valueOf(this.journeyID));		
		datas.clear();
		datas = handelr.getDataByCriteria(criteria);
	}
	
	/**
	 * Reloads the rows, then redraws the grid so each cell is rebound with the current isEdit and
	 * selection state.
	 */
	private void refreshList(){
		datas.clear();
		getData();
		photoListView.reloadData();

	}
	
	@Override
	public void onResume(){
		super.onResume();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit);
		// getExtras() must be non-null; a bundle that lacks id yields 0.
		this.journeyID = getIntent().getExtras().getInt("id");
		// Loaded before the data source is attached, so the first layout already has rows.
		this.getData();
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		
		FMButton btnBack = (FMButton) this.findViewById(R.id.edit_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The bar's visibility stands for edit mode: the first back press leaves edit mode
				// and redraws without check buttons, and only a second press finishes the
				// activity.
				if(ll_bottom.isShown()){
					refreshList();
					ll_bottom.setVisibility(View.GONE);
					isEdit = false;
				}else
					finish();
			}
		});
		
		FMButton btnDelete = (FMButton) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DatabaseHandler handelr = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.photo");
				// Each selected photo is removed by its photo.name, and both its name and sname
				// files are deleted.
				for (String key : deleteId.keySet()) {
					DataObject v = deleteId.get(key);
					FMButton btn = deletebtn.get(key);
					btn.setTag("off");
					btn.setBackgroundResource(R.drawable.photo_check_off);
					String photoName = (String) v.getVariable("photo.name");
					String photosName = (String) v.getVariable("photo.sname");
					Criteria criteria = new Criteria("photo.name", photoName);
					handelr.deleteByCriteria(criteria);
					FMFileHandler.deleteByName(photoName);
					FMFileHandler.deleteByName(photosName);
				}
				// The maps are cleared before the reload because their keys are indexes into the
				// old datas, which shift once rows are gone.
				deletebtn.clear();
				deleteId.clear();
				refreshList();
			}
		});
		
		FMButton btnDeleteAll = (FMButton) findViewById(R.id.btn_delete_all);
		btnDeleteAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DatabaseHandler handelr = (DatabaseHandler) Commander.instance().handlerWithName("fm.db.innobike.journey.photo");
				Criteria criteria = new Criteria("journey.id", String.valueOf(journeyID));
				// The rows are deleted first, but the files are still found because datas keeps
				// the pre-deletion list until refreshList runs.
				handelr.deleteByCriteria(criteria);
				for (DataObject o: datas) {
					String photoName = (String) o.getVariable("photo.name");
					String photosName = (String) o.getVariable("photo.sname");
					FMFileHandler.deleteByName(photoName);
					FMFileHandler.deleteByName(photosName);
				}
				refreshList();
			}
		});
		
		FMButton btnEdit = (FMButton) this.findViewById(R.id.tracking_btn_edit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {	
				// Showing the bar turns on edit mode for the back button, and refreshList redraws
				// every cell with its check button visible.
				ll_bottom.setVisibility(View.VISIBLE);
				isEdit = true;
				refreshList();
			}
		});
		photoListView = (FMListView) findViewById(R.id.edit_listview);
		photoListView.dataSource = new FMListView.DataSource() {
			
			@Override
			/* 未用 */
			public int numberOfSectionsInListView(FMListView.FMBaseAdapter ad) {
				return 0;
			}
			
			@Override
			public int numberOfRowsInSection(FMListView.FMBaseAdapter ad, int section) {
				// three photos per row
				int size = (datas.size() /3);
				// Rounds up so a partial last row is still shown: 7 photos give 7 / 3 = 2 plus 1
				// for the remainder, so 3 rows, while 6 photos give exactly 2.
				int re = datas.size() % 3;
				if(re != 0){
					size += 1;
				}
				return size;
			}
			
			@Override
			/* 未用 */
			public View getSectionView(FMListView listView, View convertView, int section) {
				return null;
			}
			
			@Override
			public View getItemView(FMListView listView, View convertView, FMIndexPath indexPath) {
				ViewHolder viewHolder;
				// A new cell inflates the three-slot layout and keeps its buttons and images in a
				// ViewHolder; a recycled cell gets them back from its tag.
				if(convertView==null){
					convertView = getLayoutInflater().inflate(R.layout.cell_edit, null);
					
					FMButton btn01 = (FMButton) convertView.findViewById(R.id.share_check_01);
					btn01.setBackgroundResource(R.drawable.photo_check_off);
					btn01.setTag("off");
					
					FMButton btn02 = (FMButton) convertView.findViewById(R.id.share_check_02);
					btn02.setBackgroundResource(R.drawable.photo_check_off);
					btn02.setTag("off");
					
					FMButton btn03 = (FMButton) convertView.findViewById(R.id.share_check_03);
					btn03.setBackgroundResource(R.drawable.photo_check_off);
					btn03.setTag("off");
					
					FMImageView image01 = (FMImageView) convertView.findViewById(R.id.edit_image_01);
					FMImageView image02 = (FMImageView) convertView.findViewById(R.id.edit_image_02);
					FMImageView image03 = (FMImageView) convertView.findViewById(R.id.edit_image_03);
					
					viewHolder = new ViewHolder();
					viewHolder.btn01 = btn01;
					viewHolder.btn02 = btn02;
					viewHolder.btn03 = btn03;
					viewHolder.image01 = image01;
					viewHolder.image02 = image02;
					viewHolder.image03 = image03;
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// view ids hold the index of the photo in datas
				for(int idx = 0 ; idx < 3 ; idx++){
					// Row 2 binds indexes 6, 7 and 8; with 7 photos, slots 7 and 8 fall past the
					// end and cellContent hides them.
					int imageID = indexPath.row * 3 + idx;
					if(idx == 0){				
						viewHolder.btn01.setId(imageID);
						viewHolder.image01.setId(imageID);
						cellContent(viewHolder.btn01, viewHolder.image01);
					
					}else if(idx == 1 ){	
						viewHolder.btn02.setId(imageID);
						viewHolder.image02.setId(imageID);
						cellContent(viewHolder.btn02, viewHolder.image02);

					}else{	
						viewHolder.btn03.setId(imageID);
						viewHolder.image03.setId(imageID);
						cellContent(viewHolder.btn03, viewHolder.image03);
					}
				}
				return convertView;
			}
		};	
	}

	/**
	 * Binds one grid slot whose button and image ids already carry its photo index. The listeners
	 * read the id at click time, so they follow the cell when it is recycled for another row.
	 */
	private void cellContent(final FMButton btn,final FMImageView image){
		AnimationSet set = new AnimationSet(true);
		// A reused cell shows the selection of the photo it now holds.
		boolean checked = deleteId.containsKey(String.valueOf(btn.getId()));
		btn.setTag(checked ? "on" : "off");
		btn.setBackgroundResource(checked ? R.drawable.photo_check_on : R.drawable.photo_check_off);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(((String)arg0.getTag()).equals("off")){
					btn.setBackgroundResource(R.drawable.photo_check_on);
					btn.setTag("on");
					// The check toggles on its tag string, adding or removing the same key in both
					// maps.
					deleteId.put(String.valueOf(btn.getId()), datas.get(btn.getId()));
					deletebtn.put(String.valueOf(btn.getId()), btn);
				}else{
					btn.setBackgroundResource(R.drawable.photo_check_off);
					btn.setTag("off");
					deleteId.remove(String.valueOf(btn.getId()));
					deletebtn.remove(String.valueOf(btn.getId()));
				}
			}
		});
		Animation fade ;
		if(isEdit){
			fade = new AlphaAnimation(0.0f , 1.0f);
		}else{
			fade = new AlphaAnimation(1.0f, 0.0f);
		}
		if(animation){
			fade.setDuration(300);
			set.addAnimation(fade);
			btn.setAnimation(set);
		}
		// Check buttons are shown only in edit mode.
		if(isEdit){
			btn.setVisibility(View.VISIBLE);
		}else{
			btn.setVisibility(View.GONE);			
		}
		image.setVisibility(View.VISIBLE);
		// Slots beyond the last photo are hidden along with their check button, so the last row
		// can hold fewer than three photos.
		if(image.getId() < datas.size()){
			// The grid draws the bitmap stored under photo.sname, while a tap passes photo.name to
			// PhotoViewActivity as the name extra.
			Bitmap bit = FMFileHandler.bitmapByName((String)datas.get(image.getId()).getVariable("photo.sname"));
			image.setBackgroundDrawable(new BitmapDrawable(bit));
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// In edit mode, taps on the image do nothing; selection goes through the check
					// button.
					if(!isEdit){
						final String name = (String) datas.get(arg0.getId()).getVariable("photo.name");				
						Intent i = new Intent(EditActivity.this, PhotoViewActivity.class);
						Bundle b = new Bundle();
						b.putString("name", name);
						i.putExtras(b);
						startActivity(i);
					}
				}
			});
		}else{
			image.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
		}
	}

}
