/*
 * Lays out a fixed list whose first two rows are a summary of the total distance ridden and a
 * badge view, followed by one row per journey. The constructor builds every journey row first,
 * because each one adds its distance to totaldistance, which setKMKGview then turns into the
 * summary text.
 */
package com.zalvobex.innobiker2013.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrevan.android.framework.dataobject.DataObject;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.journey.BadgeView;

import java.util.List;

public class JourneyAdapter extends BaseAdapter {

	List<DataObject> datas;
	Activity activity;
	View[] itemView;
	float totaldistance = 0;

	/**
	 * inflater
	 */
	private LayoutInflater inflater = null;
	/**
	 * Rows before the journeys: slot 0 holds the summary and slot 1 the badge view.
	 */
	private int base = 2;

	/**
	 * set adapter
	 */
	public JourneyAdapter(Activity activity, List<DataObject> datas) {
		this.datas = datas;
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		itemView = new View[datas.size() + base];
		for (int i = 0; i < datas.size(); i++) {
			makeItemView(i);
		}
		setKMKGview();
		setBadage();
	}

	private void makeItemView(int position) {
		View cell = activity.getLayoutInflater().inflate(R.layout.cell_journey_list, null);
		TextView txtTitle = (TextView) cell.findViewById(R.id.journey_list_txt_title);
		TextView tv_distance = (TextView) cell.findViewById(R.id.tv_distance);
		// Each DataObject must hold a Float under "journey.distance" and a String under
		// "journey.name", or these casts fail.
		tv_distance.setText(String.format("%.2f", (Float) datas.get(position).getVariable("journey.distance")));
		txtTitle.setText((String) datas.get(position).getVariable("journey.name"));
		totaldistance += (Float) datas.get(position).getVariable("journey.distance");
		// The id is the journey index, two less than the row's list position.
		cell.setId(position);
		itemView[base + position] = cell;
	}

	public int getCount() {
		return itemView.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return itemView[position];
	}

	void setKMKGview() {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.cell_route_convert, null);
		TextView tv_wording = (TextView) rootView.findViewById(R.id.tv_wording);
		TextView tv_wording2 = (TextView) rootView.findViewById(R.id.tv_wording2);

		// 40075.02 km is the Earth's equatorial circumference
		String sCircular = String.format("%.02f", totaldistance / 40075.02);

		// String.format follows the default locale, so a comma decimal separator is turned back
		// into a point before the value goes into the HTML text.
		String km = String.format("%.02f", totaldistance).replace(",", ".");
		String circular = sCircular.replace(",", ".");

		String rvalue = String.format(activity.getString(R.string.congratilation), km, circular);
		// The CO2 amount in kg is the distance times Constants.KM2Co2Constants, and the tree
		// figure is that amount divided by 12.
		String tree = String.format("%.02f", totaldistance * Constants.KM2Co2Constants / 12.0);
		String kg = String.format("%.02f", totaldistance * Constants.KM2Co2Constants).replace(",", ".");
		String rvalue2 = String.format(activity.getString(R.string.congratilation2), kg, tree);
		tv_wording.setText(Html.fromHtml(rvalue));
		tv_wording2.setText(Html.fromHtml(rvalue2));
		itemView[0] = rootView;
	}

	void setBadage() {
		BadgeView badgeView = new BadgeView(activity);
		itemView[1] = badgeView.getBadage();
	}
}
