/*
 * Shows one toolkit question's solution: the question title, then a list whose first cell plays
 * the question's video and whose other cells show its answers. viewDidAppear finds the question in
 * the passed "datas" list by matching its "qestion_no" against "qid", reads its video_url, and
 * turns the JSON array string in "sub_array_2" into DataObjects stored as the "answers" variable.
 * It then copies that variable into the answers field, which ToolkitA reads when it builds every
 * cell up front in its constructor, so answers must be set before the adapter is created.
 */
package com.zalvobex.innobiker2013.toolkit;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevan.android.framework.dataobject.DataObject;
import com.galrevan.android.framework.ui.FMImageView;
import com.zalvobex.innobiker2013.GGFragment;
import com.zalvobex.innobiker2013.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolkitAFragment extends GGFragment {
	List<DataObject> datas = new ArrayList<DataObject>();
	/**
	 * Filled from the "answers" variable in viewDidAppear; ToolkitA sizes and fills its cells from
	 * it.
	 */
	List<DataObject> answers;

	/**
	 * Stays empty until a matching question supplies its video_url.
	 */
	String videoUrl = "";
	

	DataObject question = null;

	@Override
	protected void viewDidAppear(ViewGroup parent) {
		super.viewDidAppear(parent);
		
		fragmentBar.setTitle(getActivity().getResources().getString(R.string.toolkit_solution_title));
		
		
		// The list handed over by ToolkitQFragment, holding the questions of one category.
		List<?> datas = (List<?>) getVariable("datas");
		
		for (Object object : datas) {
			DataObject o = (DataObject) object;
			if ( o.getVariable("qestion_no").equals(getVariable("qid")) ) {
				question = o;
				
				videoUrl = (String)o.getVariable("video_url");
				
				// This local list shadows the answers field; the field is only filled later from
				// the stored variable.
				List<DataObject> answers = new ArrayList<DataObject>();
				String jsonArray = (String) o.getVariable("sub_array_2");
				try {
					JSONArray array = new JSONArray(jsonArray);
					
					for (int i=0; i < array.length(); i++) {
						JSONObject subObj = array.getJSONObject(i);						
						DataObject o1 = new DataObject();
						Iterator<?> iterator = subObj.keys();
						// Every key of an answer object is copied with its value as a string, so
						// ToolkitA can read image_url and content by name.
						while (iterator.hasNext()) {
							String type = (String) iterator.next();
							o1.setVariable(type, subObj.getString(type));
						}					
						answers.add(o1);
					}
					
					setVariable("answers", answers);
					// The loop stops at the matching question only after a full parse; on a parse
					// error it goes on checking later entries.
					break;
				} catch (Exception e) {
					// the answers read before the malformed one
					setVariable("answers", answers);
				}
			}
		}
		// Read back from the variable because the local answers list is out of scope here.
		answers = (List<DataObject>) getVariable("answers");
		TextView tv_title = (TextView) parent.findViewById(R.id.tv_title);
		tv_title.setText(question.getVariable("question").toString().trim());
		
		ListView lv_q = (ListView) parent.findViewById(R.id.lv_q);
		// The adapter is built only after answers is set, because its constructor inflates all
		// cells at once.
		ToolkitA a = new ToolkitA();
		lv_q.setAdapter(a);
	}

	class ToolkitA extends BaseAdapter {
		DataObject q = question;
		LayoutInflater inflater;
		// position 0 holds the video cell, the answers follow
		View[] itemView;

		public ToolkitA() {
			inflater = getActivity().getLayoutInflater();
			// One extra slot for the video cell: with 3 answers the array holds 4 views, and
			// answer i lands at index i+1.
			itemView = new View[answers.size() + 1];
			
			setYoutubeView();
			
			for (int i = 1; i < itemView.length; i++) {
				makeItemView(i-1);
			}
		}

		private void setYoutubeView() {
			Log.e("YoutubeView", "carete View");
			View parent = inflater.inflate(R.layout.cell_webview, null);
			WebView webView = (WebView) parent.findViewById(R.id.webYoutube);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON); 
            webView.setWebChromeClient(new WebChromeClient());
            
            // youtube video 解析
            if ( videoUrl.indexOf("www.youtube.com") != -1 && Uri.parse(videoUrl).getQueryParameter("v") != null ) {
            	String youtubeId = Uri.parse(videoUrl).getQueryParameter("v");
            	String playVideo = 
        				"<html>" +
        				"<body>" +
        				"<iframe class=\"youtube-player\" type=\"text/html\" " +
        				"width=\"100%\" height=\"100%\" " +
        				"src=\"https://www.youtube.com/embed/" + 
        				TextUtils.htmlEncode(youtubeId) +
        				"?rel=0&fs=1\" " +
        				"frameborder=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen></body></html>";
            
            	webView.loadData(playVideo, "text/html", "utf-8");
            } else {
            	webView.loadUrl(videoUrl);
            }
            System.out.println("caca videoUrl:" + videoUrl);
            // The web view is made visible only when a video URL exists.
            if ( !videoUrl.equals("") ) {
            	webView.setVisibility(View.VISIBLE);
            }
			
			itemView[0] = parent;
		}

		private void makeItemView(int i) {
			View parent = inflater.inflate(R.layout.view_toolkit_answer, null);

			FMImageView photo = (FMImageView) parent
					.findViewById(R.id.imageView);
			WebView web = (WebView) parent.findViewById(R.id.webView);

			DataObject obj = answers.get(i);
			// The photo is shown only for a non-empty image_url.
			if ( obj.getVariable("image_url").toString().length() != 0 ) {
				photo.setVisibility(View.VISIBLE);
				photo.setBackgroundDrawable((String)obj.getVariable("image_url"));
			}
			
			// Newlines become <br> because the text is rendered as HTML, where plain line breaks
			// collapse.
			String content = obj.getVariable("content").toString().replaceAll(
					"\n", "<br>");
			web.loadDataWithBaseURL("blarg://ignored", content,
					"text/html", "utf-8", "");
			// The transparent background and hidden scroll bar let the answer text blend into the
			// list cell.
			web.setBackgroundColor(0x00000000);
			web.setVerticalScrollBarEnabled(false);

			itemView[i+1] = parent;
		}


		@Override
		public int getCount() {
			// One more than the answers, for the video cell at position 0.
			return answers.size() + 1;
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
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Cells are prebuilt, so convertView is ignored and the same view is returned for a
			// position every time.
			return itemView[pos];
		}

	}

}
