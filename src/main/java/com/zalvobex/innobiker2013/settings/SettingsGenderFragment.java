/*
 * Lets the user pick one of three gender rows and saves the choice. viewDidAppear loads the stored
 * index from the "settings" preferences into selectindex, the list draws a check image on the
 * matching row, and tapping a row moves the selection and redraws. Done writes the index back as a
 * string before popping, while Back pops without saving.
 */
package com.zalvobex.innobiker2013.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevan.android.framework.ui.FMButton;
import com.galrevan.android.framework.ui.FMIndexPath;
import com.galrevan.android.framework.ui.FMListView;
import com.zalvobex.innobiker2013.FBRepostFragment;
import com.zalvobex.innobiker2013.R;

public class SettingsGenderFragment extends FBRepostFragment {
	private FMButton prevBtn;
	/**
	 * Row index of the checked gender; it starts at 0, so the first row is checked when nothing
	 * parsable is stored.
	 */
	int selectindex = 0;
	@Override
	protected void viewDidAppear(ViewGroup view) {
		super.viewDidAppear(view);
		fragmentBar.setBackgroundResource(R.drawable.fragmentbar);
		fragmentBar.setTitle(getActivity().getResources().getString(R.string.settings_ge_title));
		FMButton leftButton = new FMButton(getActivity());
		leftButton.setOnClickListener( new View.OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
					
				getFragmentActivity().popFragment();
			}
		});
		leftButton.setBackgroundResource(R.drawable.a0202_btnback);
		fragmentBar.setLeftButton(leftButton);
		
		FMButton rightButton = new FMButton(getActivity());
		rightButton.setOnClickListener( new View.OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
				SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
				// Stores the index as a decimal string such as "2", which SettingsFragment maps
				// back to a title.
				settings.edit().putString("gender", String.valueOf(selectindex)).commit();
				
				getFragmentActivity().popFragment();
			}
		});
		rightButton.setBackgroundResource(R.drawable.done);
		fragmentBar.setRightButton(rightButton);
		
		SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		try {
			// An empty or non-numeric stored value throws NumberFormatException and leaves
			// selectindex unchanged.
			selectindex = Integer.valueOf(settings.getString("gender", ""));
		} catch (NumberFormatException e) {
			// no gender stored yet, keep the current selection
		}
		
		FMListView tableView = (FMListView)view.findViewById(R.id.settings_gender_tableview);
		tableView.delegate = new FMListView.Delegate() {
			
			@Override
			public void didSelectRowAtIndexPath(View cell, FMIndexPath indexPath) {
				selectindex = indexPath.row;
				// Redrawing the visible rows makes getItemView move the check to the newly
				// selected row.
				tableView.invalidateViews();
			}
		};
		tableView.dataSource = new FMListView.DataSource() {
			
			@Override
			public int numberOfSectionsInListView(FMListView.FMBaseAdapter ad) {
				return 0;
			}
			
			@Override
			public int numberOfRowsInSection(FMListView.FMBaseAdapter ad, int section) {
				return 3;
			}
			
			@Override
			public View getItemView(FMListView parent, View convertView,
					FMIndexPath indexPath) {
				View cell = getActivity().getLayoutInflater().inflate(R.layout.cell_settings_gender, null);
				String str = getResources().getStringArray(R.array.settings_gender_title)[indexPath.row];
				TextView txtTitle = (TextView)cell.findViewById(R.id.settings_txt_gender_title);
				txtTitle.setText(str);
				FMButton button = (FMButton)cell.findViewById(R.id.btn_gender_check);
				ImageView img_ok=(ImageView) cell.findViewById(R.id.img_ok);
				// Only the row equal to selectindex gets the check icon; the others are given
				// resource 0, which leaves the image empty.
				if (selectindex==indexPath.row) {
					img_ok.setImageResource(R.drawable.icon_join);
				}else{
					img_ok.setImageResource(0);
				}
				return cell;
			}
			
			@Override
			public View getSectionView(FMListView parent, View convertView,
					int section) {
				return null;
			}
		};
	}
}
