/*
 * Builds the three-section settings list from values kept in the private "settings"
 * SharedPreferences, turning stored codes into display text each time the view appears.
 * viewDidAppear first fills the display fields (language, country, gender, weight, height), then
 * installs a data source that draws rows from them and a delegate that sends taps to detail
 * fragments, the emergency activity or a logout dialog. Switch rows in the third section write
 * their state straight back to the same preferences file. The notification switch also calls
 * register2Server, which builds two GET URLs that subscribe or unsubscribe the push token for a
 * language group and a city group.
 */
package com.zalvobex.innobiker2013.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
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
import com.galrevan.android.framework.ui.FMRelativeLayout;
import com.google.android.c2dm.C2DMessaging;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.FBRepostFragment;
import com.zalvobex.innobiker2013.Functions;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.login.UserInfo;
import com.zalvobex.innobiker2013.socialnetwork.Facebook;

import java.net.URLEncoder;

/**
 * The display strings below are computed in viewDidAppear and read later by getItemView, so rows
 * show whatever these fields held at the last viewDidAppear call.
 */
public class SettingsFragment extends FBRepostFragment {

	/**
	 * Stays at its previous value, null at first, when the stored language code matches none of
	 * the codes checked in viewDidAppear.
	 */
	private String sLanguage;
	private String sCountry;
	private String sGender;
	private String sWeight;
	private String sHeight;
	
	/**
	 * Filled from the hosting SettingsActivity only when logout is confirmed, just before it is
	 * handed to logoutAll.
	 */
	private Facebook facebook;
	
	@Override
	protected void viewDidLoad(ViewGroup view, ViewGroup container,
			Bundle savedInstanceState) {
		super.viewDidLoad(view, container, savedInstanceState);
	}

	@Override
	protected void viewDidAppear(ViewGroup view) {
		super.viewDidAppear(view);
		fragmentBar.setTitle(getActivity().getResources().getString(R.string.settings_title));
		fragmentBar.setBackgroundResource(R.drawable.fragmentbar);
		// Every read in this class uses the same private "settings" file, and each getString falls
		// back to the empty string when its key is absent.
		SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		String lan = settings.getString("language", "");
		System.out.println("caca lan :" + lan);
		// The title array is indexed by Constants values, so its order must match those constants;
		// a code not in this chain, such as the empty string, leaves sLanguage unchanged.
		String[] lanTitle = getResources().getStringArray(R.array.settings_language_title);
		if(lan.equals("en")) {
			sLanguage = lanTitle[Constants.Language_English];
		} else if(lan.equals("de")) {
			sLanguage = lanTitle[Constants.Language_German];
		} else if(lan.equals("es")) {
			sLanguage = lanTitle[Constants.Language_Spanish];
		} else if(lan.equals("zh_TW")) {
			sLanguage = lanTitle[Constants.Language_Chinese_TW];
		} else if (lan.equals("pt")) {
			sLanguage = lanTitle[Constants.Language_pt];
		} else if (lan.equals("re")) {
			sLanguage = lanTitle[Constants.Language_re];
		} else if (lan.equals("ja")) {
			sLanguage = lanTitle[Constants.Language_ja];
		} else if (lan.equals("vi")) {
			sLanguage = lanTitle[Constants.Language_vi];
		} else if (lan.equals("tr")) {
			sLanguage = lanTitle[Constants.Language_tr];
		} else if (lan.equals("in")) {
			sLanguage = lanTitle[Constants.Language_In];
		}
		
		// An empty or absent country shows the undefined label; otherwise the stored text is shown
		// as is, since the %s format only copies it.
		if (settings.getString("country", "").equals("")) {
			sCountry = getResources().getString(R.string.settings_city_undefined);
		} else {
			sCountry = String.format("%s", settings.getString("country", ""));
		}
		// "0" and "1" pick the first two titles and anything else, including an absent key, picks
		// index 2; SettingsGenderFragment stores the chosen row index as a string.
		String ge = settings.getString("gender", "");
		String[] geTitle = getResources().getStringArray(R.array.settings_gender_title);
		if(ge.equals("0")) {
			sGender = geTitle[0];
		} else if(ge.equals("1")) {
			sGender = geTitle[1];
		} else {
			sGender = geTitle[2];
		}
		// Joins value and unit with one space, e.g. "180" and "cm" give "180 cm"; with both keys
		// absent the result is a single space.
		sHeight = String.format("%s %s", settings.getString("height", ""), settings.getString("height_units", ""));
		sWeight = String.format("%s %s", settings.getString("weight", ""), settings.getString("weight_units", ""));
		
		// Swaps the stored unit word for the locale's kg or lb label when the stored unit and the
		// current locale disagree; only the first matching case applies.
		if(sWeight.indexOf("kg") != -1 && Functions.getUserLocale(getActivity()).equals("zh")) {
			// Rebuilds the text from preferences and replaces every occurrence of the unit word,
			// e.g. "70 kg" becomes "70 " followed by the settings_unit_kg resource.
			sWeight = String.format("%s %s", settings.getString("weight", ""), settings.getString("weight_units", "")).replace("kg", getString(R.string.settings_unit_kg));
		} else if(sWeight.indexOf("公斤") != -1 && !Functions.getUserLocale(getActivity()).equals("zh")) {
			sWeight = String.format("%s %s", settings.getString("weight", ""), settings.getString("weight_units", "")).replace("公斤", getString(R.string.settings_unit_kg));
		} else if(sWeight.indexOf("lb") != -1 && Functions.getUserLocale(getActivity()).equals("zh")) {
			sWeight = String.format("%s %s", settings.getString("weight", ""), settings.getString("weight_units", "")).replace("lb", getString(R.string.settings_unit_lb));
		} else if(sWeight.indexOf("磅") != -1 && !Functions.getUserLocale(getActivity()).equals("zh")) {
			sWeight = String.format("%s %s", settings.getString("weight", ""), settings.getString("weight_units", "")).replace("磅", getString(R.string.settings_unit_lb));
		}
		FMListView tableView = (FMListView)view.findViewById(R.id.settings_tableview);
		tableView.setClickable(false);
		// Section 0 row 0 opens the emergency activity, and section 0 row 1 does nothing here
		// because its SMS button handles its own clicks. Section 1 rows 0 to 3 push an editor and
		// row 4 asks to log out. Any row in section 2 pushes the terms fragment.
		tableView.delegate = new FMListView.Delegate() {
			
			@Override
			public void didSelectRowAtIndexPath(View cell, FMIndexPath indexPath) {
				if(indexPath.section == 0) {
					if(indexPath.row == 0) {
						Intent intent = new Intent();
						intent.setClass(getFragmentActivity(), SettingsEmergencyActivity.class);
						getFragmentActivity().startActivity(intent);
					}
				} else if(indexPath.section == 1) {
					switch (indexPath.row) {
					case 0:
					{
						SettingsLanguageFragment flang = (SettingsLanguageFragment)new SettingsLanguageFragment().initWithLayoutResourceId(R.layout.layout_settings_language);
						getFragmentActivity().pushFragment(flang, true);
					}
						
						break;
					case 1:
					{
						SettingsCountryFragment clang = (SettingsCountryFragment)new SettingsCountryFragment().initWithLayoutResourceId(R.layout.layout_settings_country);
						getFragmentActivity().pushFragment(clang, true);
					}
						break;
					case 2:
					{
						SettingsGenderFragment fgender = (SettingsGenderFragment)new SettingsGenderFragment().initWithLayoutResourceId(R.layout.layout_settings_gender);
						getFragmentActivity().pushFragment(fgender, true);
					}
						break;
					case 3:
					{
						SettingsHWFragment fgweight = (SettingsHWFragment)new SettingsHWFragment().initWithLayoutResourceId(R.layout.layout_settings_wh);
						// The "cate" variable tells the shared height/weight editor which value
						// this row edits; only "Weight" is passed from this list.
						fgweight.setVariable("cate", "Weight");
						getFragmentActivity().pushFragment(fgweight, true);
					}
						break;
					case 4:
					{
						AlertDialog.Builder ad;
				        ad = new AlertDialog.Builder(getActivity());
				        ad.setMessage(R.string.alert_logout);
				        ad.setPositiveButton(R.string.delete_yes, new DialogInterface.OnClickListener() {

				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                // The hosting activity must be a SettingsActivity or this cast
				                // throws ClassCastException; its facebook field is copied into
				                // this fragment before being passed to logoutAll.
				                SettingsActivity a = (SettingsActivity)getActivity();
				                facebook = a.facebook;
				                UserInfo.getInstance(getActivity()).logoutAll(facebook);
				            }
				        });
				        ad.setNegativeButton(R.string.alert_cancel, null);
				        ad.show();
					}
					default:
						break;
					}
					
				} else {
					// Every tap in section 2 ends here, including taps on the three switch rows,
					// whose switch buttons have their own click listeners.
					SettingsTermsFragment fg = (SettingsTermsFragment)new SettingsTermsFragment().initWithLayoutResourceId(R.layout.layout_settings_terms);
					getFragmentActivity().pushFragment(fg, true);
				}
			}
		};
		// Row counts must agree with the delegate and with the string arrays indexed by row: 2
		// emergency rows, 5 personal rows and 4 general rows.
		tableView.dataSource = new FMListView.DataSource() {
			
			@Override
			public int numberOfSectionsInListView(FMListView.FMBaseAdapter ad) {
				return 3;
			}
			
			@Override
			public int numberOfRowsInSection(FMListView.FMBaseAdapter ad, int section) {
				return  section == 0 ? 2 : (section == 1 ? 5 : 4);
			}
			
			@Override
			public View getItemView(FMListView parent, View convertView,
					FMIndexPath indexPath) {
				// A new cell is inflated on every call and convertView is ignored, so each row is
				// rebuilt from the current field values.
				View cell = null;
				if(indexPath.section == 0) {
					if(indexPath.row == 0) {
						 cell = getActivity().getLayoutInflater().inflate(R.layout.cell_settings_row_emergency_top, null);
					} else {
						cell = getActivity().getLayoutInflater().inflate(R.layout.cell_settings_row_emergency_bottom, null);
						FMButton btnSMS = (FMButton)cell.findViewById(R.id.btn_send_sms);
						btnSMS.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
								String zone = settings.getString("zone", "");
								String phone = settings.getString("phone", "");
								String message = settings.getString("message", "");
								// The number is the zone prefix followed directly by the phone,
								// with no separator; e.g. zone "+1" and phone "5550100" give
								// "+15550100".
								String phoneNum = String.format("%s%s", zone, phone);
								// Zone, phone and message must all be set; if any one is empty a
								// warning dialog is shown and nothing is sent.
								if(zone.equals("") || phone.equals("") || message.equals("")) {
									AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
								  	MyAlertDialog.setTitle(getResources().getString(R.string.delete_title));
								  	MyAlertDialog.setMessage(getResources().getString(R.string.settings_emergency_warning_title));
								  	MyAlertDialog.setNeutralButton(getResources().getString(R.string.share_ok), null);
								    MyAlertDialog.show();
								} else {
									SmsManager smsManager = SmsManager.getDefault();
									// Passes no sent or delivery PendingIntents, so no result of
									// the send is reported back to this code.
									smsManager.sendTextMessage(phoneNum, null, message, null, null);
								}
							}
						});
					}
				} else if(indexPath.section == 1) {
					cell = getActivity().getLayoutInflater().inflate(R.layout.cell_settings_row_personal, null);
					TextView txtTitle = (TextView)cell.findViewById(R.id.settings_txt_personal_title);
					// Titles come from settings_personal_title by row, except row 1, which uses
					// the separate settings_cu_title string.
					String str = getResources().getStringArray(R.array.settings_personal_title)[indexPath.row];
					if(indexPath.row == 1) {
						str = getActivity().getString(R.string.settings_cu_title);
					}
					txtTitle.setText(str);
					TextView txtValue = (TextView)cell.findViewById(R.id.settings_txt_personal_value);
					FMButton button = (FMButton)cell.findViewById(R.id.settings_fb_switch);
					switch (indexPath.row) {
					case 0:
						txtValue.setText(sLanguage);
						break;
					case 1:
						txtValue.setText(sCountry);
						break;
					case 2:
						txtValue.setText(sGender);
						break;
					case 3:
						txtValue.setText(sWeight);
						break;
					case 4:
						// Row 4 shows the logged-in user's email from UserInfo rather than a
						// stored preference; tapping it opens the logout dialog.
						txtValue.setText(UserInfo.getInstance(getActivity()).getEmail());
						break;
					default:
						break;
					}
				} else {
					// Row 3 is a plain terms row; rows 0 to 2 are switch rows whose title, left
					// and right labels come from three parallel string arrays indexed by row.
					if(indexPath.row == 3) {
						cell = getActivity().getLayoutInflater().inflate(R.layout.cell_settings_row_general_terms, null);
						TextView txtTitle = (TextView)cell.findViewById(R.id.settings_txt_general_term_title);
						String str = getResources().getStringArray(R.array.settings_general_title)[indexPath.row];
						txtTitle.setText(str);
					} else {
						cell = getActivity().getLayoutInflater().inflate(R.layout.cell_settings_row_general, null);
						TextView txtLeft = (TextView)cell.findViewById(R.id.settings_txt_general_left);
						TextView txtRight = (TextView)cell.findViewById(R.id.settings_txt_general_right);
						TextView txtTitle = (TextView)cell.findViewById(R.id.settings_txt_general_title);
						FMButton btnSwitch = (FMButton)cell.findViewById(R.id.settings_switch);
						FMRelativeLayout cellbg = (FMRelativeLayout) cell.findViewById(R.id.settings_ge_bg);
						String str = getResources().getStringArray(R.array.settings_general_title)[indexPath.row];
						txtTitle.setText(str);
						String strLeft = getResources().getStringArray(R.array.settings_general_left)[indexPath.row];
						String strRight = getResources().getStringArray(R.array.settings_general_right)[indexPath.row];
						cellbg.setBackgroundResource(R.drawable.settings_row_ge);
						txtLeft.setText(strLeft);
						txtRight.setText(strRight);
						
						if(indexPath.row == 0)	{		
										SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
										// The unit switch is on only when the stored unit equals
										// the km label of the current locale; an absent value or
										// the mile label shows the left-position image.
										String unit = settings.getString("unit", "");
										if(unit.equals(getResources().getString(R.string.settings_unit_km))) {
											btnSwitch.setBackgroundResource(R.drawable.settings_switch_on);
											btnSwitch.setTag("on");
										} else {
											btnSwitch.setBackgroundResource(R.drawable.settings_switch_left);
											btnSwitch.setTag("off");
										}
						} else if(indexPath.row == 1) {
										SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
										String notification = settings.getString("notification","");
										// Only the exact string "on" counts as on, so an absent
										// key shows the switch off.
										if(notification.equals("on")) {
											btnSwitch.setBackgroundResource(R.drawable.settings_switch_on);
											btnSwitch.setTag("on");
										} else {
											btnSwitch.setBackgroundResource(R.drawable.settings_switch_off);
											btnSwitch.setTag("off");
										}
						} else {
										SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
										String begin = settings.getString("begin","");
										if(begin.equals("on")) {
											btnSwitch.setBackgroundResource(R.drawable.settings_switch_on);
											btnSwitch.setTag("on");
										} else {
											btnSwitch.setBackgroundResource(R.drawable.settings_switch_off);
											btnSwitch.setTag("off");
										}
						}
						// The row index is stored as the button's view id so the shared listener
						// below can tell which preference to toggle, and the "on"/"off" tag
						// carries the current state between clicks.
						btnSwitch.setId(indexPath.row);
						btnSwitch.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View arg0) {
								// code in here,  0-km/mile, 1-notification, 2-begin page
									SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
								// Each branch reads the tag, flips the image and tag, and commits
								// the new value at once; the unit switch stores the localized km
								// or mile label rather than a code.
								if(arg0.getId() == 0) {
									if(((String)arg0.getTag()).equals("off")) {		
										arg0.setBackgroundResource(R.drawable.settings_switch_on);
										arg0.setTag("on");
										settings.edit().putString("unit", getResources().getString(R.string.settings_unit_km)).commit();				
									} else {
										arg0.setBackgroundResource(R.drawable.settings_switch_left);
										arg0.setTag("off");
										settings.edit().putString("unit", getResources().getString(R.string.settings_unit_mile)).commit();
									}
								} else if(arg0.getId() == 1) {
									if(((String)arg0.getTag()).equals("off")) {
										  // Turning notifications on reads the C2DM registration
										  // id and calls register2Server with flag 1; the
										  // preference is set to "on" whatever the server replies,
										  // since the reply callback only logs.
										  String id = C2DMessaging.getRegistrationId(getActivity());
										  register2Server(id, 1);
										arg0.setBackgroundResource(R.drawable.settings_switch_on);
										arg0.setTag("on");
										settings.edit().putString("notification", "on").commit();
									} else {
								       String id = C2DMessaging.getRegistrationId(getActivity());
								       // Turning notifications off sends the same two requests
								       // with flag 0 before storing "off".
								       register2Server(id, 0);
										arg0.setBackgroundResource(R.drawable.settings_switch_off);
										arg0.setTag("off");
										settings.edit().putString("notification", "off").commit();
									}
								} else {
									if(((String)arg0.getTag()).equals("off")) {
										arg0.setBackgroundResource(R.drawable.settings_switch_on);
										arg0.setTag("on");
										settings.edit().putString("begin", "on").commit();
									} else {
										arg0.setBackgroundResource(R.drawable.settings_switch_off);
										arg0.setTag("off");
										settings.edit().putString("begin", "off").commit();
									}
								}
							}
						});
					}
				}
				return cell;
			}
			
			@Override
			public View getSectionView(FMListView parent, View convertView,
					int section) {
				// Section headers are inflated fresh each time and titled from settings_section by
				// section index, so that array needs at least three entries.
				View cell = getActivity().getLayoutInflater().inflate(R.layout.cell_settings_section, null);
				TextView tv_section = (TextView)cell.findViewById(R.id.tv_section);
				String[] arr_section = getResources().getStringArray(R.array.settings_section);
				tv_section.setText(arr_section[section]);
				return cell;
			}
		};
	}

	// Subscribes (flag 1) or unsubscribes (flag 0) the push token for the language group, then the city group
	private void register2Server(String token, int flag){
		
		// Uses the push-specific keys push_language, push_country and push_city, which differ from
		// the keys read for display in viewDidAppear.
		SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		String lan = settings.getString("push_language","");
	    String value				= new String();
		// With no city stored, the city group is the literal "undefined"; otherwise it is
		// "country,city", e.g. "DE" and "Berlin" give "DE,Berlin".
		if (settings.getString("push_city", "").equals("")) {
			value = "undefined";
		} else {
			value = String.format("%s,%s", settings.getString("push_country", ""), settings.getString("push_city", ""));
		}
	    // Pass 0 builds the Language-group URL and pass 1 the City-group URL, and a request is
	    // issued inside each pass.
	    for(int idx=0; idx<2; idx++) {
	    String tags = null;
	    if(idx==0) {
	     if(flag==0) {
	      // subs=N unsubscribes and subs=Y subscribes; the language code goes into the query
	      // unencoded, while the city value in pass 1 is URL-encoded first.
	      tags    = String.format("http://notification.push-service.example/api/subscribe.php?appid=%s&token=%s&subs=N&platform=android&custid=bike&group=%s&grouptype=%s", "YOUR_APP_ID", token, lan, "Language");
	     } else {
	      tags    = String.format("http://notification.push-service.example/api/subscribe.php?appid=%s&token=%s&subs=Y&platform=android&custid=bike&group=%s&grouptype=%s", "YOUR_APP_ID", token, lan, "Language");
	     }
	    } else {
	     try {
	      // Form encoding turns the comma into %2C and spaces into '+', so "DE,Berlin" becomes
	      // "DE%2CBerlin".
	      String query  = URLEncoder.encode(value, "utf-8");
	      if(flag==0) {
	       tags    = String.format("http://notification.push-service.example/api/subscribe.php?appid=%s&token=%s&subs=N&platform=android&custid=bike&group=%s&grouptype=%s", "YOUR_APP_ID", token, query, "City");
	      } else {
	       tags    = String.format("http://notification.push-service.example/api/subscribe.php?appid=%s&token=%s&subs=Y&platform=android&custid=bike&group=%s&grouptype=%s", "YOUR_APP_ID", token, query, "City");
	      }
	     } catch(Exception e) {
	     }
	    }

	    // The handler is looked up by name in the Commander registry on each pass, and a fresh
	    // RequestObject is created for each URL.
	    RequestHandler  request         = (RequestHandler) Commander.instance().handlerWithName("fm.request");
	    RequestObject  requestObject   = request.createObject();
	    requestObject.setUrl(tags);
	    requestObject.setMethod(RequestObject.METHOD.GET);
	    request.request(requestObject, new RequestCallback() {  
	     @Override  
	     public void detectRequestStatus(RequestHandler handler, RequestCallback.RequestStatus status) {
	      // Only the Finish status is handled, and a reply containing "success" is only logged;
	      // other statuses and replies are ignored.
	      if(status==RequestCallback.RequestStatus.Finish) {  
	       String ret = handler.getReceiveString();  
	       
	       if(ret.contains("success")) {
	        Log.e("push", "success");
	       }
	       
	      }  
	     }  
	    });  
	    request.request(requestObject);
	    }    
	   }
}
