/*
 * Shows the cities of one country as a single-choice list and saves the choice as both the display
 * city and the push-subscription city. On appearing it reads country, push_country and id from the
 * fragment's variables, requests an XML city list built from Constants.uCityList with the id and a
 * language tag, and on failure retries once with Constants.uCityList2. parseXML runs a SAX handler
 * whose ItemMaster.setItemNumber appends each place's name to the city list, then reloads the
 * table. The Done button writes the selection to the "settings" preferences, subscribes the device
 * to that city's push group and pops the fragment.
 */
package com.zalvobex.innobiker2013.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.request.RequestCallback;
import com.galrevan.android.framework.request.RequestHandler;
import com.galrevan.android.framework.request.RequestObject;
import com.galrevan.android.framework.ui.FMButton;
import com.galrevan.android.framework.ui.FMIndexPath;
import com.galrevan.android.framework.ui.FMListView;
import com.google.android.c2dm.C2DMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.FBRepostFragment;
import com.zalvobex.innobiker2013.R;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SettingsCityFragment extends FBRepostFragment {
	private FMListView tableView;
	/**
	 * Filled only as a side effect of ItemMaster.setItemNumber during parsing and never cleared
	 * here; row indexes into it are the selection values.
	 */
	private List<String> city = new ArrayList<String>();
	private String country;
	/**
	 * Button of the row currently highlighted, kept so a new choice can switch it off.
	 */
	private FMButton prevBtn = null;
	/**
	 * Saved country and city, read once when the view appears and used to preselect the matching
	 * row.
	 */
	private String settings_city;
	private String settings_country;
	private String push_city;
	private String push_country;
	
	/**
	 * -1 means no row is chosen, and Done then saves nothing.
	 */
	int selectIndex = -1;
	/** Keeps the reply's handler, which loopj holds only weakly, until it is handled. */
	private AsyncHttpResponseHandler cityHandler, fallbackCityHandler;
	
	@Override
	protected void viewDidAppear(ViewGroup fragmentView) {
		super.viewDidAppear(fragmentView);
		fragmentBar.setBackgroundResource(R.drawable.fragmentbar);
		fragmentBar.setTitle(getActivity().getResources().getString(R.string.settings_ct_title));
		
		FMButton btn = new FMButton(getActivity());
 		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentActivity().popFragment();
			}
		});
 		btn.setBackgroundResource(R.drawable.a0202_btnback);
 		fragmentBar.setLeftButton(btn);
 		
 		
 		btn = new FMButton(getActivity());
 		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves only when a row is chosen, and the fragment is popped either way; the
				// chosen city goes under both city and push_city before register2Server sends the
				// subscription.
				SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
				if(selectIndex >= 0){
					settings.edit().putString("country", country).commit();
					String ct = city.get(selectIndex);
					settings.edit().putString("city", ct).commit();
					String regId = C2DMessaging.getRegistrationId(getActivity());
					push_city = city.get(selectIndex);
					settings.edit().putString("push_country", push_country).putString("push_city", push_city).commit();
					register2Server(regId);
				}
				getFragmentActivity().popFragment();
			}
		});
 		btn.setBackgroundResource(R.drawable.done);
 		fragmentBar.setRightButton(btn);
		
 		// Same preferences file the Done button writes, so reopening the screen preselects the
 		// last saved city.
 		SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
 		settings_country = settings.getString("country", "");
 		settings_city = settings.getString("city", "");
 		
		country = (String)this.getVariable("country");
		push_country = (String)this.getVariable("push_country");
		
		tableView = (FMListView)fragmentView.findViewById(R.id.settings_city_tableview);
		tableView.dataSource = new FMListView.DataSource() {			
			@Override
			public View getSectionView(FMListView tableView, View view, int section) {
				return null;
			}
			
			@Override
			public View getItemView(FMListView tableView, View convertedView, FMIndexPath indexPath) {
				String id = (String)SettingsCityFragment.this.getVariable("id");
				
				// A fresh row view is inflated on each call, and the button id is set to the row
				// so the click handler can read back which row it belongs to.
				convertedView = getActivity().getLayoutInflater().inflate(R.layout.cell_settings_city, null);				
				
				TextView titleView = (TextView) convertedView.findViewById(R.id.settings_txt_city_title);
				titleView.setText(city.get(indexPath.row));
				
				FMButton cellButton = (FMButton)convertedView.findViewById(R.id.btn_city_check);
				cellButton.setId(indexPath.row);
				
				// While nothing is chosen, the first rendered row whose name equals the saved city
				// becomes the selection, but only when the saved country is this country.
				if(selectIndex < 0 && settings_country.equals(country) && settings_city.equals(city.get(indexPath.row))){
					selectIndex = indexPath.row;
				}
				if(indexPath.row == selectIndex){
					prevBtn = cellButton;
					cellButton.setBackgroundResource(R.drawable.settings_gender_on);
				}
				cellButton.setOnClickListener(new View.OnClickListener() {							
					@Override
					public void onClick(View v) {
						int choose = v.getId();
						// Clicking the chosen row again changes nothing; otherwise the old
						// highlight is switched off and the clicked row becomes the selection.
						if(choose != selectIndex){
							if(prevBtn != null){
								prevBtn.setBackgroundResource(R.drawable.settings_gender_off);
							}
							prevBtn = (FMButton) v;
							selectIndex = choose;
							v.setBackgroundResource(R.drawable.settings_gender_on);	
						}
					}
				});
				
			return convertedView;
			}
			
			@Override
			public int numberOfSectionsInListView(FMListView.FMBaseAdapter arg0) {
				return 0;
			}
			
			@Override
			public int numberOfRowsInSection(FMListView.FMBaseAdapter tableView, int arg1) {
				return city.size();
			}
		};
		
		String id = (String)this.getVariable("id");
		System.out.println("caca country_id:" + id);
		System.out.println("caca csssssssssss:" + settings.getString("language", "zh"));
		String lan = "";
		// Maps the saved language to a request tag: zh_TW, or no saved language, gives zh-TW, en
		// gives en-US, de gives de-DE, es gives es-ES, and any other value leaves the tag empty.
		if(settings.getString("language", "zh_TW").equals("zh_TW")){
			lan = "zh-TW";
		}else if(settings.getString("language", "zh").equals("en")){
			lan = "en-US";
		}else if(settings.getString("language", "zh").equals("de")){
			lan = "de-DE";
		}else if(settings.getString("language", "zh").equals("es")){
			lan = "es-ES";
		}
		// The format fills the country id first and the language tag second.
		String url = String.format(Constants.uCityList, id, lan);
		AsyncHttpClient client = new AsyncHttpClient(); 
		client.get(url, cityHandler = new AsyncHttpResponseHandler() {
		    @Override
		    public void onStart() {
		        // Initiated the request
		    	System.out.println("onStart");
		    }

		    @Override
		    public void onSuccess(String response) {
		        // Successfully got a response
		    	System.out.println("caca onSuccess: " + response);
		    	parseXML(response);
		    }
		    

		    @Override
		    public void onFailure(Throwable e, String response) {
		        // Response failed, retry with the fallback city list
		    	System.out.println("ocaccaacacac ffffffffff");
		    	
		    	// Retries once with Constants.uCityList2 and the same mapping except that zh_TW
		    	// becomes zh; if this request also fails, the city list is never filled.
		    	String lan = "";
		    	String id = (String)SettingsCityFragment.this.getVariable("id");
				SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		    	if(settings.getString("language", "zh_TW").equals("zh_TW")){
					lan = "zh";
				}else if(settings.getString("language", "zh").equals("en")){
					lan = "en-US";
				}else if(settings.getString("language", "zh").equals("de")){
					lan = "de-DE";
				}else if(settings.getString("language", "zh").equals("es")){
					lan = "es-ES";
				}
				String url = String.format(Constants.uCityList2, id, lan);
				System.out.println("url:" + url);
				AsyncHttpClient client = new AsyncHttpClient(); 
				client.get(url, fallbackCityHandler = new AsyncHttpResponseHandler() {
				    @Override
				    public void onStart() {
				        // Initiated the request
				    	System.out.println("onStart");
				    }
	
				    @Override
				    public void onSuccess(String response) {
				        // Successfully got a response
				    	System.out.println("caca onSuccess: " + response);
				    	parseXML(response);
				    }
				    

				    @Override
				    public void onFailure(Throwable e, String response) {
				        // Response failed :(
				    }
	
				    @Override
				    public void onFinish() {
				        // Completed the request (either success or failure)
				    	System.out.println("onFinish");
				    }
				});
		    }

		    @Override
		    public void onFinish() {
		        // Completed the request (either success or failure)
		    	System.out.println("onFinish");
		    }
		});
	}
	private void register2Server(String regId){		
		try {
			// The group is the push country and city joined by a comma and URL-encoded, so country
			// A and city B become A%2CB.
			String strId = URLEncoder.encode(String.format("%s,%s", push_country, push_city), "utf-8");
			String url = String.format("http://push.cyclingapp.example/api/subscribe.php?appid=%s&token=%s&subs=Y&platform=android&custid=bike&group=%s&grouptype=%s",
					"YOUR_PUSH_APP_ID", regId, strId, "City"); 
			Log.e("url", url);
			
			// Sent through the request handler registered under fm.request; the callback only logs
			// the reply and whether it contains success.
			RequestHandler request = (RequestHandler)Commander.instance().handlerWithName("fm.request");
			RequestObject requestObject = request.createObject();
			requestObject.setUrl(url);
			requestObject.setMethod(RequestObject.METHOD.GET);
			request.request(requestObject, new RequestCallback() {		
				@Override
				public void detectRequestStatus(RequestHandler requet, RequestStatus status) {		
					if(status == RequestStatus.Finish){
						String resp = requet.getReceiveString();
						Log.e("city result", resp);
						if(resp.contains("success")){
							Log.e("city push", "success");
						}
					}
				}
			});
			request.request(requestObject);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Any parse exception is logged and swallowed, and the table is still reloaded, so cities
	 * appended before the error still appear.
	 */
	private void parseXML(String xmlInput){
		System.out.println("caca cstartpares");
		
		String parsedData = "";
		try {
			Log.w("AndroidParseXMLActivity", "caca Start");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The handler matches localName, which only a namespace-aware parser fills.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			/* Create a new ContentHandler and apply it to the XML-Reader*/
			ItemXMLHandler myXMLHandler = new ItemXMLHandler();
			xr.setContentHandler(myXMLHandler);

			/* Resolve every external entity to empty content so the response cannot pull in outside data */
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});

			/* Create a new input source and parse the response string */
			InputSource inStream = new InputSource();

			Log.w("AndroidParseXMLActivity", "caca Parse1:" + xmlInput);
			inStream.setCharacterStream(new StringReader(xmlInput));
			
			Log.w("AndroidParseXMLActivity", "caca Parse2");
			xr.parse(inStream);
			Log.w("AndroidParseXMLActivity", "caca Parse3");

			/*If no exceptions occurred till here, we may use now the filled ArrayList which the 
     myXMLHandler has generated*/
			ArrayList<ItemMaster> itemsList = myXMLHandler.getItemsList();

			/*Iterate through the list to prove that the reader works (values should be logged out)*/
			for (int i = 0; i < itemsList.size(); i++){
				// Builds a log string only; the city list itself was already filled while parsing.
				ItemMaster item = itemsList.get(i);

				parsedData = parsedData + "----->\n";

				parsedData = parsedData + "Item Number: " + item.getItemNumber() + "\n";
				parsedData = parsedData + "Description: " + item.getDescription() + "\n";
				parsedData = parsedData + "Price: " + item.getPrice() + "\n";
				parsedData = parsedData + "Weight: " + item.getWeight() + "\n";

			}
			Log.w("AndroidParseXMLActivity", "Done");
		}
		catch (Exception e){
			Log.w("AndroidParseXMLActivity", e);
		}
		System.out.println("caca city.size()" + city.size());
		// Runs after parsing so the table reads the grown city list.
		tableView.reloadData();
		System.out.println("caca xmled:" + parsedData);
	}

	/**
	 * Parse record for one place; the handler only ever sets its name, through setItemNumber.
	 */
	public class ItemMaster {
		String itemNumber = null;
		String description = null;
		String price = null;
		double weight = 0;


		public ItemMaster() {
		}


		public String getItemNumber() {
			return itemNumber;
		}

		/**
		 * Appends to the enclosing fragment's city list, which is how parsed names reach the
		 * table.
		 */
		public void setItemNumber(String itemNumber) {
			city.add(itemNumber);
			System.out.println("caca setItemNumber:" + itemNumber);
			this.itemNumber = itemNumber;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public double getWeight() {
			return weight;
		}

		public void setWeight(double weight) {
			this.weight = weight;

		}

	}
	/**
	 * Collects the text of name elements within place elements; each name must come after a place
	 * has started, since item is null until the first place opens.
	 */
	public class ItemXMLHandler extends DefaultHandler{
		//Default Constructor
		public ItemXMLHandler(){
			super();
		}
		private ArrayList<ItemMaster> itemsList = new ArrayList<ItemMaster>();
		//Getter Method of the list (when parsing is completed properly)
		public ArrayList<ItemMaster> getItemsList(){
			return this.itemsList;
		}


		Boolean currentElement = false;
		String currentValue = "";
		ItemMaster item =null;

		/** Called when tag starts ( ex:- <name>AndroidPeople</name>
    	 * -- <name> )*/
		@Override
		public void startElement(String uri, String localName, String qName, 
				Attributes attributes) throws SAXException {
			currentElement = true;
			// Text is reset at each start tag, so a name holds only its own text.
			currentValue = "";
			if (localName.equals("place")){
				item  = new ItemMaster();
			}
		}
		/** Called when tag closing ( ex:- <name>AndroidPeople</name>
    	 * -- </name> )*/
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {	
			currentElement = false;
			// A closing name hands its text to the current item, and a closing place stores the
			// item; these end-tag checks ignore case while the start-tag check does not.
			if (localName.equalsIgnoreCase("name"))
				item.setItemNumber(currentValue);
			else if (localName.equalsIgnoreCase("place"))
				itemsList.add(item);
		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may split one text node across several calls, so pieces are appended; text after
			// a closing tag is skipped because currentElement is then false.
			if(currentElement){
				currentValue = currentValue + new String(ch, start, length);
			}
		}
		
	}
}
