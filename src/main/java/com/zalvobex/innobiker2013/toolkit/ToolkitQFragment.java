/*
 * Lists the questions of one toolkit category and opens a tapped question's solution screen.
 * viewDidAppear finds the category whose id equals the "cid" variable in the passed "datas" list
 * and turns its "sub_array_1" JSON string into DataObjects saved as the "questions" variable. The
 * FMListView delegate and data source both read that variable by row. A tap passes the question's
 * "qestion_no" as "qid", together with the whole question list as "datas", to ToolkitAFragment,
 * which looks the question up by that number.
 */
package com.zalvobex.innobiker2013.toolkit;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.ui.FMFragment;
import com.galrevan.android.framework.ui.FMIndexPath;
import com.galrevan.android.framework.ui.FMListView;
import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.GGFragment;
import com.zalvobex.innobiker2013.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolkitQFragment extends GGFragment {
	List<DataObject> datas = new ArrayList<DataObject>();

	
	@Override
	protected void viewDidAppear(ViewGroup parent) {
		super.viewDidAppear(parent);
		
		fragmentBar.setTitle(getActivity().getResources().getString(R.string.toolkit_question_title));
		
		List<?> datas = (List<?>) getVariable("datas");
		
		for (Object object : datas) {
			DataObject obj = (DataObject) object;
			// Only the first matching category is parsed, because of the break below.
			if ( obj.getVariable("id").equals(getVariable("cid")) ) {
				List<DataObject> questions = new ArrayList<DataObject>();
				String jsonArray = (String) obj.getVariable("sub_array_1");
				
				try {
					JSONArray array = new JSONArray(jsonArray);
					for (int i=0; i < array.length(); i++) {
						JSONObject subObj = array.getJSONObject(i);						
						DataObject o1 = new DataObject();
						Iterator<?> iterator = subObj.keys();
						while (iterator.hasNext()) {
							String type = (String) iterator.next();
							o1.setVariable(type, subObj.getString(type));
						}					
						questions.add(o1);
					}
	
				} catch (JSONException e) {
					
				}
				
				// Questions read before a parse error are kept, so a bad entry cuts the list short
				// instead of failing the screen.
				setVariable("questions", questions);
				break;
			}
		}
		
		FMListView tableView = (FMListView) parent.findViewById(R.id.tableView);
		tableView.delegate = new FMListView.Delegate() {
			@Override
			public void didSelectRowAtIndexPath(View view, FMIndexPath indexPath) {
				FMFragment fg = (new ToolkitAFragment())
						.initWithLayoutResourceId(R.layout.layout_toolkit_detail);
				
				List<DataObject> datas = (List<DataObject>) getVariable("questions");
				DataObject o = datas.get(indexPath.row);

				CallAPI api = new CallAPI(getActivity());
				RequestParams param = new RequestParams();
				// The click is logged with the question number before the solution screen opens.
				param.put("questionid", o.getVariable("qestion_no"));
				
				api.call("http://app-server.example/index.php/api/pageClick", param);

				fg.setVariable("qid", o.getVariable("qestion_no"));
				// This is the question list, not the category list; ToolkitAFragment searches it
				// for qid.
				fg.setVariable("datas", datas);	
				
				getFragmentActivity().pushFragment(fg, true);
			}

		};
		tableView.dataSource = new FMListView.DataSource() {
			@Override
			public int numberOfSectionsInListView(FMListView.FMBaseAdapter ad) {
				return 0;
			}

			@Override
			public int numberOfRowsInSection(FMListView.FMBaseAdapter ad, int section) {
				return ((List<DataObject>) getVariable("questions")).size();
			}

			@Override
			public View getItemView(FMListView parent, View cellView, FMIndexPath indexPath) {
				// A fresh cell is inflated on each call and cellView is not reused; each call also
				// starts a new image download.
				final View cell = getActivity().getLayoutInflater().inflate(
						R.layout.cell_toolkit_q, null);
				TextView tv = (TextView) cell.findViewById(R.id.textView);

				List<DataObject> datas = (List<DataObject>) getVariable("questions");
				DataObject o = datas.get(indexPath.row);
				tv.setText(o.getVariable("question").toString().trim());
				
				CallAPI api = new CallAPI(getActivity());
				api.setOnFileDownloaded(new CallAPI.OnFileDownloaded() {

					@Override
					public void doFileDownloadedTinghs(File file) {
						// The downloaded image is set into this cell from the callback once the
						// file arrives.
						ImageView myImage = (ImageView) cell
								.findViewById(R.id.img_photo);
						myImage.setImageURI(Uri.fromFile(file));
					}
				});

				api.downloadFile(o.getVariable("image_url").toString());
				
				
				return cell;
			}

			@Override
			public View getSectionView(FMListView parent, View cellView, int section) {
				return null;
			}
		};
	}
}
