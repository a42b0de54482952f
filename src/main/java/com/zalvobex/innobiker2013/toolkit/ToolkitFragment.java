/*
 * Loads the toolkit categories from the server and shows them in a grid; a tap on a category opens
 * its questions. viewDidAppear posts the user's language to the getToolkit API behind a progress
 * dialog. A finished response is parsed into DataObjects by json2do, cached with
 * Constants.saveToolkit and handed to setGDView, while a failed or offline request falls back to
 * the cached string. The datas field is shared: the callback replaces it, ToolKitAdapter builds
 * one cell per entry from it, and the click listener looks up the tapped entry by the same
 * position.
 */
package com.zalvobex.innobiker2013.toolkit;

import android.app.ProgressDialog;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.activity.FMFragmentActivity;
import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.request.RequestCallback;
import com.galrevan.android.framework.request.RequestHandler;
import com.galrevan.android.framework.request.RequestObject;
import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.GGFragment;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.login.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolkitFragment extends GGFragment {
	/**
	 * Replaced as a whole by each successful parse; grid positions index into it.
	 */
	List<DataObject> datas =new ArrayList<DataObject>();
	GridView gv_toolkit;
	ToolKitAdapter adapter;


	@Override
	protected void viewDidAppear(ViewGroup parent) {
		super.viewDidAppear(parent);
		
		fragmentBar.setTitle(getActivity().getResources().getString(R.string.toolkit_cate_title));
		
		gv_toolkit = (GridView) parent.findViewById(R.id.gv_toolkit);

		// Dismissed only on the End status, so it stays up while the Finish or Fail handling runs.
		final ProgressDialog progress = Constants.ProgressDialog(getActivity());
		progress.show();

		final FMFragmentActivity activity = (FMFragmentActivity) this
				.getActivity();
		RequestHandler request = (RequestHandler) Commander.instance()
				.handlerWithName("fm.request");

		RequestObject ro = new RequestObject();
		ro.setUrl("http://app-server.example/index.php/api/getToolkit");
		ro.setMethod(RequestObject.METHOD.POST);
		ro.addParameter("language", UserInfo.getInstance(getActivity()).getLanguage());

		request.request(ro, new RequestCallback() {

			@Override
			public void detectRequestStatus(RequestHandler request,
					RequestCallback.RequestStatus status) {
				if (status == RequestStatus.Finish) {
	

					try {
						// This parse only feeds the log; json2do parses the same string again.
						JSONObject response = new JSONObject(request
								.getReceiveString());
						longInfo(response.toString());
						
						
						datas = json2do(request.getReceiveString());
						// The response is cached only after json2do has succeeded, so a malformed
						// reply never overwrites the saved copy, and the offline fallback below
						// reads the last one that parsed.
						Constants.saveToolkit(getActivity(), request.getReceiveString());
						setGDView();
					} catch (Exception e) {
						Constants.ErrorAlertDialog(activity,
								activity.getString(R.string.error),
								activity.getString(R.string.error_server_response_format),
								null);
					}
				}

				if (status == RequestStatus.Fail
						|| status == RequestStatus.NoNetworkConnection) {

					// fall back to the cached toolkit data
					String jsonStr = Constants.getToolkit(getActivity());
					Log.e("toolkit json", jsonStr);
					try {
						// An empty cached string means nothing was saved before, which is reported
						// as no network connection.
						if (jsonStr.length() > 0) {
							datas = json2do(jsonStr);	
							setGDView();
						} else {
							Constants.ErrorAlertDialog(activity,
									activity.getString(R.string.error),
									activity.getString(R.string.error_no_network_connect),
									null);
						}
					} catch (JSONException e) {
						Constants.ErrorAlertDialog(activity,
								activity.getString(R.string.error),
								activity.getString(R.string.error_no_network_connect),
								null);
					}
				}

				if (status == RequestStatus.End) {
					progress.cancel();
				}
			}
		});
	}

	/**
	 * Expects an object with a "data" array; each element becomes one DataObject with every key
	 * copied and its value stored as a string. A missing "data" key or a non-object element throws
	 * JSONException to the caller.
	 */
	private List<DataObject> json2do(String jsonStr) throws JSONException {

		JSONObject response = new JSONObject(jsonStr);
		JSONArray datas = response.getJSONArray("data");
		ArrayList<DataObject> ret = new ArrayList<DataObject>();
		for (int i = 0; i < datas.length(); i++) {
			DataObject o = new DataObject();
			JSONObject obj = datas.getJSONObject(i);
			Iterator<?> temp = obj.keys();
			while (temp.hasNext()) {
				String key = (String) temp.next();
				String value = obj.getString(key);
				o.setVariable(key, value);
			}
			ret.add(o);
		}
		return ret;

	}

	/**
	 * Must run after datas is filled, since the adapter builds its cells from it when it is
	 * constructed.
	 */
	private void setGDView() {
		adapter = new ToolKitAdapter();
		gv_toolkit.setAdapter(adapter);
		gv_toolkit
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						DataObject data = datas.get(position);
						
						CallAPI api = new CallAPI(getActivity());
						RequestParams param = new RequestParams();
						// The click is logged with the category id before the questions screen
						// opens.
						param.put("categoryid", data.getVariable("id"));
						
						api.call("http://app-server.example/index.php/api/pageClick", param);
						
						ToolkitQFragment fg = (ToolkitQFragment) (new ToolkitQFragment())
								.initWithLayoutResourceId(R.layout.layout_toolkit_q);
						// ToolkitQFragment picks its category out of the full list by matching
						// this id against each entry's id.
						fg.setVariable("cid", data.getVariable("id"));
						fg.setVariable("datas", datas);
						
						getFragmentActivity().pushFragment(fg, true);
					}
				});
	}

	class ToolKitAdapter extends BaseAdapter {
		View[] itemView;

		public ToolKitAdapter() {
			// All cells are built at once, one per category, and getView returns them by position.
			itemView = new View[datas.size()];
			for (int i = 0; i < itemView.length; i++) {
				makeItemView(i);
			}
		}

		private void makeItemView(int i) {
			final View cell = getActivity().getLayoutInflater().inflate(
					R.layout.cell_toolkit, null);
			TextView title = (TextView) cell.findViewById(R.id.tv_title);
			DataObject data = datas.get(i);

			title.setText(data.getVariable("category_name").toString());

			CallAPI api = new CallAPI(getActivity());
			// The image arrives later; the callback sets it into this cell's img_photo, because
			// the closure keeps a reference to the cell.
			api.setOnFileDownloaded(new CallAPI.OnFileDownloaded() {

				@Override
				public void doFileDownloadedTinghs(File file) {
					ImageView myImage = (ImageView) cell
							.findViewById(R.id.img_photo);
					myImage.setImageURI(Uri.fromFile(file));
				}
			});

			api.downloadFile(data.getVariable("image_url").toString());

			itemView[i] = cell;
		}

		@Override
		public int getCount() {

			return datas.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int pos, View arg1, ViewGroup arg2) {

			return itemView[pos];
		}
	}

	/**
	 * Logcat cuts off long messages, so the text is logged in 4000-character pieces by recursion:
	 * a 9000-character string prints as 4000, 4000 and 1000.
	 */
	public static void longInfo(String str) {
		if (str.length() > 4000) {
			Log.e("caca jsom", str.substring(0, 4000));
			longInfo(str.substring(4000));
		} else
			Log.e("caca json", str);
	}
}
