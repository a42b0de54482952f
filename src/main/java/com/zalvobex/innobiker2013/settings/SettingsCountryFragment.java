/*
 * A fragment that shows a list of countries fetched over HTTP, lets the user tick one, and on
 * leaving passes the choice on to the city screen. On appear it sets up the bar, wires the list's
 * delegate and data source to the shared `datas` list and `selectindex`, and sends two GET
 * requests built from the same URL template. The first uses the stored language and is parsed by
 * CountryHandler into `datas`, after which the list reloads. The second uses "en" and is parsed by
 * PushCountryHandler into `push_datas`. The back button runs popAndSave, which reads the selection
 * and both lists.
 */
package com.zalvobex.innobiker2013.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.request.RequestCallback;
import com.galrevan.android.framework.request.RequestHandler;
import com.galrevan.android.framework.request.RequestObject;
import com.galrevan.android.framework.ui.FMButton;
import com.galrevan.android.framework.ui.FMIndexPath;
import com.galrevan.android.framework.ui.FMListView;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.FBRepostFragment;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.login.UserInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SettingsCountryFragment extends FBRepostFragment {
	private FMListView tableView;
	/**
	 * Filled from the response in the stored language; it gives both the row count and the row
	 * titles, so selectindex indexes into it.
	 */
	private List<CountryObject> datas = new ArrayList<CountryObject>();
	/**
	 * The same countries with English names, never shown in the list and only looked up by id in
	 * popAndSave.
	 */
	private List<CountryObject> push_datas = new ArrayList<CountryObject>();
	private CountryHandler country_handler = new CountryHandler();
	private PushCountryHandler push_handler = new PushCountryHandler();
	
	/**
	 * -1 means no row has been tapped, and popAndSave then only pops without saving.
	 */
	int selectindex = -1;
	
	@Override
	protected void viewDidAppear(ViewGroup view) {
		super.viewDidAppear(view);
		fragmentBar.setBackgroundResource(R.drawable.fragmentbar);
		fragmentBar.setTitle(getActivity().getResources().getString(R.string.settings_cu_title));
		FMButton leftButton = new FMButton(getActivity());
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popAndSave();
				
			}
		});
		leftButton.setBackgroundResource(R.drawable.a0202_btnback);
		fragmentBar.setLeftButton(leftButton);
		tableView = (FMListView) view.findViewById(R.id.settings_country_tableview);
		tableView.delegate = new FMListView.Delegate() {
			
			@Override
			public void didSelectRowAtIndexPath(View cell, FMIndexPath indexPath) {
				// Only the index is stored; invalidateViews redraws the rows so getItemView moves
				// the tick to the new row.
				selectindex = indexPath.row;
				tableView.invalidateViews();
			}
		};
		tableView.dataSource = new FMListView.DataSource() {
			
			@Override
			public View getSectionView(FMListView parent, View convertView,
					int section) {
				return null;
			}
			
			@Override
			public int numberOfSectionsInListView(FMListView.FMBaseAdapter ad) {
				return 0;
			}
			
			@Override
			public View getItemView(FMListView parent, View convertView,
					FMIndexPath indexPath) {
				// A new cell is inflated for every row and convertView is not used, so no stale
				// tick state carries over between rows.
				View cell = getActivity().getLayoutInflater().inflate(R.layout.cell_settings_gender, null);
				TextView txtTitle = (TextView) cell.findViewById(R.id.settings_txt_gender_title);
				ImageView img_ok = (ImageView) cell.findViewById(R.id.img_ok);
				txtTitle.setText(datas.get(indexPath.row).getCountry_name());
				// Only the selected row gets the icon; setImageResource(0) clears it on every
				// other row.
				if (indexPath.row == selectindex) {
					img_ok.setImageResource(R.drawable.icon_join);
				}else {
					img_ok.setImageResource(0);
				}
				return cell;
			}
			
			@Override
			public int numberOfRowsInSection(FMListView.FMBaseAdapter ad, int section) {
				return datas.size();
			}
		};
		
		
		// The language saved in the "settings" preferences, or an empty string if none was saved,
		// fills the URL template.
		SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		String lan = settings.getString("language", "");
		String url = String.format(Constants.uCountryList, lan);
		
		RequestHandler handler = (RequestHandler)Commander.instance().handlerWithName("fm.request");
		RequestObject ro = new RequestObject();
		ro.setUrl(url);
		ro.setMethod(RequestObject.METHOD.GET);
		handler.request(ro, new RequestCallback() {
			
			@Override
			public void detectRequestStatus(RequestHandler handler, RequestStatus status) {
				// Only Finish parses the body; the other statuses leave the list as it is.
				if(status==RequestStatus.Finish){
					try
				  	{
					  	System.out.println("caca xml:"+handler.getReceiveString());
					  		//取得SAXParserFactory實例
							SAXParserFactory objSPF=SAXParserFactory.newInstance();
							// The handlers match localName, which only a namespace-aware parser
							// fills.
							objSPF.setNamespaceAware(true);
							//取得SAXParser實例
							SAXParser objSP=objSPF.newSAXParser();
							//取得XMLReader實例
							XMLReader objReader=objSP.getXMLReader();  
							// Applied before parse so the reader is configured when it reads the
							// response.
							disableExternalEntities(objReader);
							//設定ContentHandler  
							objReader.setContentHandler(country_handler);  
							//解析XML  
							objReader.parse(new InputSource(new ByteArrayInputStream(handler.getReceiveString().getBytes())));
							// Reloading only after parsing lets numberOfRowsInSection pick up the
							// newly filled datas.
							tableView.reloadData();
				  	}
				  	catch(Exception e)
				  	{
				  		e.printStackTrace();
				  	}
				}		
				
				if (status==RequestStatus.Fail) {}
				
				if (status==RequestStatus.NoNetworkConnection) {}
				
				if (status==RequestStatus.End) {}
			}
		});
		
		
		
		// The same template with "en" gives English names for the same ids; no reload follows,
		// since this data is not shown.
		String pushurl = String.format(Constants.uCountryList, "en");
		
		RequestHandler pushhandler = (RequestHandler)Commander.instance().handlerWithName("fm.request");
		RequestObject pushre = new RequestObject();
		pushre.setUrl(pushurl);
		pushre.setMethod(RequestObject.METHOD.GET);
		pushhandler.request(pushre, new RequestCallback() {
			
			@Override
			public void detectRequestStatus(RequestHandler handler, RequestStatus status) {
				if(status==RequestStatus.Finish){
					try
				  	{
							SAXParserFactory objSPF=SAXParserFactory.newInstance();
							// The handlers match localName, which only a namespace-aware parser
							// fills.
							objSPF.setNamespaceAware(true);
							//取得SAXParser實例
							SAXParser objSP=objSPF.newSAXParser();
							//取得XMLReader實例
							XMLReader objReader=objSP.getXMLReader();  
							disableExternalEntities(objReader);
							//設定ContentHandler  
							objReader.setContentHandler(push_handler);  
							//解析XML  
							objReader.parse(new InputSource(new ByteArrayInputStream(handler.getReceiveString().getBytes())));
	
				  	}
				  	catch(Exception e)
				  	{
				  		e.printStackTrace();
				  	}
				}		
				
				if (status==RequestStatus.Fail) {}
				
				if (status==RequestStatus.NoNetworkConnection) {}
				
				if (status==RequestStatus.End) {}
			}
		});
		
	}
	
	// Turns off external entity resolution where the parser supports it
	private static void disableExternalEntities(XMLReader reader) {
		// The SAX feature URIs for general and parameter external entities.
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities" };
		for (String feature : features) {
			// Each feature is set on its own, so one the parser rejects does not stop the other
			// from being turned off.
			try {
				reader.setFeature(feature, false);
			} catch (SAXException e) {
				// feature not supported by this parser
			}
		}
	}
	
	/**
	 * Leaving always pops the fragment; when a row was selected, the country name is written to
	 * preferences and sent to UserInfo, and the city screen of that country is shown.
	 */
	private void popAndSave() {
		
		// Built before the check but only pushed in the else branch.
		SettingsCityFragment fragment = (SettingsCityFragment) new SettingsCityFragment()
		.initWithLayoutResourceId(R.layout.layout_settings_city);
		
		if (selectindex==-1) {
			getFragmentActivity().popFragment();
		}else {
			
			SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
			// commit writes synchronously, so the stored country is in place before the city
			// screen opens.
			settings.edit().putString("country", datas.get(selectindex).getCountry_name()).commit();
			UserInfo.getInstance(getActivity()).updateUser(UserInfo.country, datas.get(selectindex).getCountry_name());
			
			// The city screen follows, with the country's id, its shown name and its English name.
			fragment.setVariable("id", datas.get(selectindex).getCountry_id());
			fragment.setVariable("country", datas.get(selectindex).getCountry_name());
			// Every English entry is scanned; if no id matches, "push_country" is not set, and if
			// several match, the last one wins.
			for (CountryObject english : push_datas) {
				if (english.getCountry_id().equals(datas.get(selectindex).getCountry_id())) {
					fragment.setVariable("push_country", english.getCountry_name());
				}
			}
			// Popping before pushing makes the city screen take this fragment's place instead of
			// stacking on top of it.
			getFragmentActivity().popFragment();
			getFragmentActivity().pushFragment(fragment, true);
		}
	}
	
	
	/**
	 * SAX handler that builds one CountryObject per "place" element and appends it to datas when
	 * the element closes. For example, <place><woeid>12</woeid><name>Chile</name></place> creates
	 * the object at the place start tag, sets id "12" and name "Chile" at their end tags, then
	 * adds it at the place end tag.
	 */
	class CountryHandler extends DefaultHandler{
		 Boolean currentElement = false;
		 /**
		  * Text of the element currently open; characters may deliver it in several chunks, so it
		  * is built up until endElement.
		  */
		 String currentValue = "";
		 private CountryObject objectCountry = null;

		 @Override
		 public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException 
		 { 
			currentElement = true;
			// Cleared at each start tag so text from an earlier element does not carry into the
			// next one.
			currentValue= "";         
			     
			if (localName.equals("place"))     
			{      
				objectCountry = new CountryObject();
			}     
			if(localName.equals("name")){
				objectCountry.setCountry_name(currentValue);
			}
			if(localName.equals("woeid")){
				objectCountry.setCountry_id(currentValue);
			}
		}   
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Cleared so the whitespace between tags after this end tag is not added to
			// currentValue.
			currentElement = false;
			// "name" and "woeid" are matched ignoring case, while "place" must match exactly.
			if(localName.equalsIgnoreCase("name")){
				objectCountry.setCountry_name(currentValue);
			}else if(localName.equalsIgnoreCase("woeid")){
				objectCountry.setCountry_id(currentValue);
			}else if (localName.equals("place")){
				datas.add(objectCountry);
			}
		}
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(currentElement){
				  // Appending instead of assigning keeps values that the parser splits across
				  // several calls whole.
				  currentValue = currentValue + new String(ch, start, length);
			}
		 }
		
	}
	/**
	 * Parses in the same way as CountryHandler but collects into push_datas, so the English
	 * response never mixes with the displayed list.
	 */
	class PushCountryHandler extends DefaultHandler{
		 Boolean currentElement = false;
		 String currentValue = "";
		 private CountryObject objectCountry = null;

		 @Override
		 public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException 
		 { 
			currentElement = true;
			currentValue= "";         
			     
			if (localName.equals("place"))     
			{      
				objectCountry = new CountryObject();
			}     
			if(localName.equals("name")){
				objectCountry.setCountry_name(currentValue);
			}
			if(localName.equals("woeid")){
				objectCountry.setCountry_id(currentValue);
			}
		}   
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			currentElement = false;
			if(localName.equalsIgnoreCase("name")){
				objectCountry.setCountry_name(currentValue);
			}else if(localName.equalsIgnoreCase("woeid")){
				objectCountry.setCountry_id(currentValue);
			}else if (localName.equals("place")){
				// Each closed place element adds one entry, in document order.
				push_datas.add(objectCountry);
			}
		}
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(currentElement){
				  currentValue = currentValue + new String(ch, start, length);
			}
		 }
		
	}

}
