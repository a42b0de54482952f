/*
 * Shows a list of languages with a check mark on the selected one and saves the choice when back
 * is pressed. viewDidAppear maps the stored "language" code to selectindex and builds the list;
 * each tap moves the selection and redraws the rows. saveAndBack maps selectindex back to a code
 * and a push group name, then updates the user record and the preferences. It also calls
 * register2Server with the C2DM registration id, switches the app locale and restarts MainTabHost.
 * selectindex and pushLanguage are the state shared across these steps.
 */
package com.zalvobex.innobiker2013.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevan.android.framework.Commander;
import com.galrevan.android.framework.request.RequestCallback;
import com.galrevan.android.framework.request.RequestHandler;
import com.galrevan.android.framework.request.RequestObject;
import com.galrevan.android.framework.ui.FMButton;
import com.google.android.c2dm.C2DMessaging;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.FBRepostFragment;
import com.zalvobex.innobiker2013.MainTabHost;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.login.UserInfo;

import java.util.Locale;

public class SettingsLanguageFragment extends FBRepostFragment
{
    private FMButton prevBtn;

    /**
     * List position of the checked row. getView compares each row with it, and saveAndBack
     * compares it with the Constants.Language_* values, so those values act as positions in
     * R.array.settings_language_title.
     */
    int selectindex = 0;

    /**
     * Group name sent to the push server. saveAndBack sets it only for en, de, es and zh_TW; other
     * choices keep the previous value, which is null on first use.
     */
    private String pushLanguage;

    @Override
    protected void viewDidAppear(ViewGroup view) {
        super.viewDidAppear(view);

        //-- 修正fragment首界面的底层背景
        fragmentBar.setBackgroundResource(R.drawable.fragmentbar);

        //-- set fragment bar
        fragmentBar.setTitle(getActivity().getResources().getString(R.string.settings_lan_title));
        //setup breadcrumb in fragment bar
        FMButton leftButton = new FMButton(getActivity());
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saveAndBack();
            }
        });
        leftButton.setBackgroundResource(R.drawable.a0202_btnback);
        fragmentBar.setLeftButton(leftButton);

        // A stored code that matches no branch, or no code at all, leaves selectindex at 0.
        String lan = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("language", "");

        if (lan.equals("en")) {
            selectindex = Constants.Language_English;
        } else if (lan.equals("de")) {
            selectindex = Constants.Language_German;
        } else if (lan.equals("es")) {
            selectindex = Constants.Language_Spanish;
        } else if (lan.equals("in")) {
            selectindex = Constants.Language_In;
        } else if (lan.equals("ja")) {
            selectindex = Constants.Language_ja;
        } else if (lan.equals("pt")) {
            selectindex = Constants.Language_pt;
        } else if (lan.equals("re")) {
            selectindex = Constants.Language_re;
        } else if (lan.equals("tr")) {
            selectindex = Constants.Language_tr;
        } else if (lan.equals("vi")) {
            selectindex = Constants.Language_vi;
        } else if (lan.equals("zh_TW")) {
            selectindex = Constants.Language_Chinese_TW;
        }

        //-- get tableView
        final ListView tableView = (ListView) view.findViewById(R.id.settings_language_tableview);
        tableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                System.out.println("caca tableView select:" + index);
                // Only moves the selection and redraws the rows; nothing is saved until back calls
                // saveAndBack.
                selectindex = index;
                tableView.invalidateViews();
            }
        });

        tableView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                // The row count is read from the string array on every call.
                String[] sections = getResources().getStringArray(R.array.settings_language_title);
                return sections.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int nIndex, View cell, ViewGroup parent) {
                LayoutInflater inflater = getActivity().getLayoutInflater();

                // Inflates a new row every time instead of reusing the passed-in cell.
                cell = inflater.inflate(R.layout.cell_settings_gender, null);

                //-- setup cell data
                String str = getResources().getStringArray(R.array.settings_language_title)[nIndex];

                //--区间的标题
                TextView txtTitle = (TextView) cell.findViewById(R.id.settings_txt_gender_title);
                txtTitle.setText(str);

                //-- 绘制选择图标
                ImageView img_ok = (ImageView) cell.findViewById(R.id.img_ok);
                // Only the selected row gets the icon; resource 0 clears the image on the other
                // rows.
                if (nIndex == selectindex) {
                    img_ok.setImageResource(R.drawable.icon_join);
                }
                else {
                    img_ok.setImageResource(0);
                }
                
                return cell;
            }
        });
    }

    private void register2Server(String token){
            try{
                // Builds a GET URL that carries the token, pushLanguage as the group and
                // "Language" as the group type. The values are inserted without URL encoding.
                String url = String.format("http://notification.example/api/subscribe.php?appid=%s&token=%s&subs=Y&platform=android&custid=bike&group=%s&grouptype=%s", "YOUR_APP_ID", token, pushLanguage, "Language");

                RequestHandler request = (RequestHandler) Commander.instance().handlerWithName("fm.request");
                RequestObject requestObject = request.createObject();
                requestObject.setUrl(url);
                requestObject.setMethod(RequestObject.METHOD.GET);

                // On Finish the callback only logs the response; containing "success" is logged as
                // success, and no other action follows.
                request.request(requestObject, new RequestCallback() {
                      
                    @Override
                    public void detectRequestStatus(RequestHandler handler, RequestStatus status) {
                    if (status == RequestStatus.Finish) {
                    String str = handler.getReceiveString();
                    Log.e("lan result", str);
                    if (str.contains("success")) {
                        Log.e("lan push", "success");
                    }
                    }
                    }
                });
                request.request(requestObject);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Maps selectindex to a locale code and a push group, saves them, registers for push, applies
     * the locale and restarts the main tab activity.
     */
    private void saveAndBack(){
        SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String lan = null;
        if (selectindex == Constants.Language_English) {
            lan = "en";
            pushLanguage = "english";
        } else if (selectindex == Constants.Language_German) {
            lan = "de";
            pushLanguage = "german";
        } else if (selectindex == Constants.Language_Spanish) {
            lan = "es";
            pushLanguage = "spanish";
        } else if (selectindex == Constants.Language_Chinese_TW) {
            lan = "zh_TW";
            pushLanguage = "chinese";
        } else if (selectindex == Constants.Language_pt) {
            lan = "pt";
        } else if (selectindex == Constants.Language_re) {
            lan = "re";
        } else if (selectindex == Constants.Language_ja) {
            lan = "ja";
        } else if (selectindex == Constants.Language_vi) {
            lan = "vi";
        } else if (selectindex == Constants.Language_tr) {
            lan = "tr";
        } else if (selectindex == Constants.Language_In) {
            lan = "in";
        }
        // Server language id: position 0 sends 1, and any other position n sends n + 2. So
        // position 1 sends 3, and 2 is never sent.
        int toSerLan = 0;
        if (selectindex == 0) {
            toSerLan = selectindex + 1;
        }
        else {
            toSerLan = selectindex + 2;
        }
        UserInfo.getInstance(getActivity()).updateUser(UserInfo.language, String.valueOf(toSerLan));
        settings.edit().putString("language", lan).commit();
        settings.edit().putString("push_language", pushLanguage).commit();
        // Push registration starts before the locale switch and the restart; its callback only
        // logs.
        register2Server(C2DMessaging.getRegistrationId(getActivity()));
        //-- setup locale
        Locale locale;
        // zh_TW needs Locale.TAIWAN because new Locale("zh_TW") would treat the whole string as a
        // language code.
        if (selectindex == Constants.Language_Chinese_TW) {
            locale = Locale.TAIWAN;
        }
        else {
            locale = new Locale(lan);
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updates the resource configuration; the restart below makes the new strings show.
        getResources().updateConfiguration(config, null);

        //-- push to main tabbar
        Bundle bData = new Bundle();
        // Passes "cate" 4 to MainTabHost, and finish removes this activity from the back stack.
        bData.putInt("cate", 4);
        Intent it = new Intent(getActivity(), MainTabHost.class);
        it.putExtras(bData);
        startActivity(it);
        getActivity().finish();
    }
}
