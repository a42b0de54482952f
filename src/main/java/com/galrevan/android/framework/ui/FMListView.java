/*
 * ListView that shows sectioned rows from a DataSource and reports taps to a Delegate as a section
 * and row. The built-in adapter flattens the sections: when the source reports sections, each one
 * takes a header position followed by its rows, and with zero sections all rows come from section
 * 0 with no headers. getView and item clicks both map a flat position back through
 * indexPathForPosition. setDataSource and reloadData only tell the adapter to refresh.
 */
package com.galrevan.android.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class FMListView extends ListView{	
	public Delegate delegate = 		null;
	public DataSource dataSource = 	null;
	public FMBaseAdapter adapter = new FMBaseAdapter(){

		public int getCount() {
			int count = 0;
			if(dataSource != null){
				// Each section adds its rows plus one header; for example, sections of 2 and 3
				// rows give 3 + 4 = 7 positions. With no dataSource the count is 0, so no views
				// are requested.
				if(dataSource.numberOfSectionsInListView(this) == 0){
					count = dataSource.numberOfRowsInSection(this, 0);
				} else {
					for(int idx = 0; idx < dataSource.numberOfSectionsInListView(this); idx++){
						count += dataSource.numberOfRowsInSection(this, idx) + 1;
					}
				}
			}
			return count;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			FMIndexPath indexPath = this.indexPathForPosition(position);
			
			// A row of -1 marks a section header.
			if(indexPath.row < 0){
				return dataSource.getSectionView((FMListView) parent, convertView, indexPath.section);
			} else {
				return dataSource.getItemView((FMListView) parent, convertView, indexPath);
			}
		}

		@Override
		public FMIndexPath indexPathForPosition(int position) {
			// get the number of sections
			int sections = dataSource.numberOfSectionsInListView(this);
			if(sections != 0){ 
				for(int i = 0; i < sections; i++){
					// get the rows number in special section
					int numberOfRows = dataSource.numberOfRowsInSection(this, i);
					
					// Each step subtracts a section's header and rows from position until it
					// lands; with 2 and 3 rows, position 4 becomes 1 and gives row 0 of section 1,
					// while position 3 gives section 1's header.
					if(position == 0){
						return FMIndexPath.instance(i, -1);
					} else if(position != 0 && numberOfRows != 0 && position < numberOfRows + 1){// if the position is in the section page
						return FMIndexPath.instance(i, position - 1);
					} else {
						position -= (numberOfRows + 1);
					}
				}
			} else {
				return FMIndexPath.instance(0, position);
			}
			
			// Positions past the last section give null.
			return null;
		}
	};
	
	public FMListView(Context context) {
		super(context);
		// adapter is an instance field, so it already exists when the constructor body attaches
		// it.
		this.setAdapter(adapter);
		this.init();
	}
	
	public FMListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setAdapter(adapter);
		this.init();
	}
	
	public FMListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.setAdapter(adapter);
		this.init();
	}
	
	private void init(){
			
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(delegate != null){
					// Header positions are counted too, so a tapped header arrives with row -1.
					delegate.didSelectRowAtIndexPath(v, adapter.indexPathForPosition(position));
				}
			}
		});
	}
	
	public void setDataSource(DataSource d){
		this.dataSource = d;
		this.adapter.notifyDataSetChanged();
	}
	
	public void reloadData(){
		this.adapter.notifyDataSetChanged();
	}
	
	
	public abstract class FMBaseAdapter extends BaseAdapter{
		public abstract FMIndexPath indexPathForPosition(int position);
	}
	
	public interface DataSource {
		public int numberOfSectionsInListView(FMBaseAdapter adapter);
		public int numberOfRowsInSection(FMBaseAdapter adapter, int section);
		public View getItemView(FMListView listView, View convertView, FMIndexPath index);
		public View getSectionView(FMListView listView, View convertView, int section);
	}
	
	public interface Delegate {
		public void didSelectRowAtIndexPath(View v, FMIndexPath indexPath);
	}
}
