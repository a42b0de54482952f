/*
 * Builds the six-badge panel for the signed-in user and opens a detail screen when a badge is
 * tapped. For guests the ll_badage_hide section is hidden and nothing is fetched. Otherwise the
 * constructor starts two CallAPI requests, wires the click listeners and draws the badges at once
 * from local levels, with both counts still zero. Each request callback stores its count in a
 * field and redraws every badge, so the panel is drawn up to three times in whatever order the
 * replies arrive. The same two counts are passed on to the detail screen.
 */
package com.zalvobex.innobiker2013.journey;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalvobex.innobiker.api.CallAPI;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.login.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeView implements View.OnClickListener
{
    ViewGroup badgeView;
    /**
     * Order matters: an index here is the position used by initBadgeBg's switch, the row of
     * badgeBGIds and the index into badageLVTextViewIDs, and it matches the BadgeKey ordinal sent
     * from onClick.
     */
    int[] badgeIDs = {R.id.img_km_king, R.id.img_co2_king, R.id.img_fd_king, R.id.img_group_king, R.id.img_share_king, R.id.img_journey_king};
    int[] badageLVTextViewIDs = {R.id.tv_level_01, R.id.tv_level_02, R.id.tv_level_03, R.id.tv_level_04, R.id.tv_level_05, R.id.tv_level_06};
    Activity activity;

    /**
     * Summed member count from the myGroupInvites reply, zero until that reply arrives; it feeds
     * getFDKingLevel and the detail screen.
     */
    int groupMembers = 0;
    /**
     * Created-group count from getCreatedGroupCount, zero until that reply arrives; it is used
     * directly as the group badge level.
     */
    int myInviteGroupcount = 0;

    /**
     * Declared in the same order as badgeIDs, so an ordinal doubles as that badge's position.
     */
    enum BadgeKey{
        img_km_king,
        img_co2_king,
        img_fd_king,
        img_group_king,
        img_share_king,
        img_journey_king
    }

    public BadgeView(Activity activity)
    {
        this.activity = activity;
        // Inflated without a parent; the caller places it in its own layout via getBadage.
        badgeView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.cell_badage, null);

        LinearLayout ll_badage_hide = (LinearLayout) badgeView.findViewById(R.id.ll_badage_hide);

        if(UserInfo.getInstance(activity).isGuest()){
            ll_badage_hide.setVisibility(View.GONE);
        }else {
            // Both requests are issued before the first draw, and each reply triggers its own
            // redraw.
            getGroupDetail();
            getMyInviteFroupCount();
            initBadageListener();
            initBadgeBg();
        }
    }

    /**
     * Looks up each badge's level by its position, writes it as a label such as LV.7, then picks
     * the opacity and image. For example, level 12 gives alpha 255 and image 12 / 5 = 2 of that
     * badge's row.
     */
    private void initBadgeBg()
    {
        int position = 0;
        BadgeLevelConvert blc = new BadgeLevelConvert(activity);
        for(int badgeID : badgeIDs)
        {
            ImageView badge = (ImageView) badgeView.findViewById(badgeID);
            int level = 0;
            switch (position)
            {
                case 0 :
                    level = blc.getKMKingLevel();
                    break;
                case 1 :
                    level = blc.getCO2KingLevel();
                    break;
                case 2 :
                    level = blc.getFDKingLevel(groupMembers);
                    break;
                case 3 :
                    level = myInviteGroupcount;
                    break;
                case 4 :
                    level = blc.getShareKingLevel();
                    break;
                case 5 :
                    level = blc.getJourneyKingLevel();
                    break;
            }
            TextView tv_LV = (TextView) badgeView.findViewById(badageLVTextViewIDs[position]);
            tv_LV.setText("LV."+level);
            // Capping at 19 keeps level / 5 between 0 and 3, the four images of a badgeBGIds row.
            // Examples: 17 -> image 3, 20 and above -> image 3.
            if(level > 19)
                level = 19;
            // A zero level shows the badge faint, at alpha 30 of 255, instead of hiding it.
            if(level == 0)
                badge.setAlpha(30);
            else
                badge.setAlpha(255);
            // every 5 levels switch to the next badge image
            level /= 5;
            badge.setImageResource(blc.badgeBGIds[position][level]);
            position++;
        }
    }

    /**
     * Asks the server how many groups this email created; a non-numeric count makes
     * Integer.valueOf throw before the field is set.
     */
    private void getMyInviteFroupCount(){
        final CallAPI api = new CallAPI(activity);
        api.disableErrorAlert();
        RequestParams params = new RequestParams();
        params.put("email", UserInfo.getInstance(activity).getEmail());

        api.setOnAPIBack(new CallAPI.OnAPIBack() {
            @Override
            public void doAPIBackThings(JSONObject j, CallAPI.State state) throws JSONException {
                myInviteGroupcount = Integer.valueOf(j.getString("count"));
                initBadgeBg();
            }
        });

        api.call("http://app-server.example/index.php/api/getCreatedGroupCount", params);
    }

    /**
     * Fetches the user's groups and adds each group's members value into groupMembers; for
     * example, groups with 3 and 5 members give 8. Each members entry must be a numeric string, or
     * Integer.valueOf throws.
     */
    private void getGroupDetail(){
        final CallAPI api = new CallAPI(activity);
        api.disableErrorAlert();
        RequestParams params = new RequestParams();
        params.put("email", UserInfo.getInstance(activity).getEmail());

        api.setOnAPIBack(new CallAPI.OnAPIBack()
        {
            @Override
            public void doAPIBackThings(JSONObject j, CallAPI.State stat)
                    throws JSONException
            {
                JSONArray jArray = j.getJSONArray("groups");
                for (int i = 0; i < jArray.length(); i++)
                {
                    groupMembers += Integer.valueOf(jArray.getJSONObject(i).getString("members"));
                }

                initBadgeBg();
                Log.e("BadgeView", j.toString());
            }
        });

        api.call("http://app-server.example/index.php/api/myGroupInvites", params);
    }


    public View getBadage()
    {
        return badgeView;
    }

    void initBadageListener(){
        for(int badgeID : badgeIDs)
        {
            ImageView badge = (ImageView) badgeView.findViewById(badgeID);
            badge.setOnClickListener(this);
        }
    }

    /**
     * Every badge click opens ActivityBadgeDetail with the tapped badge's ordinal and the two
     * counts, which may still be zero if their replies have not come back.
     */
    @Override
    public void onClick(View v) 
    {       
        Intent intent = new Intent();
        switch (v.getId()) 
        {
            case R.id.img_km_king:
                intent.putExtra("badgeID", BadgeKey.img_km_king.ordinal());
            break;
            
            case R.id.img_co2_king:
                intent.putExtra("badgeID", BadgeKey.img_co2_king.ordinal());
            break;
            
            case R.id.img_fd_king:
                intent.putExtra("badgeID", BadgeKey.img_fd_king.ordinal());
            break;
            
            case R.id.img_group_king:
                intent.putExtra("badgeID", BadgeKey.img_group_king.ordinal());
            break;

            case R.id.img_share_king:
                intent.putExtra("badgeID", BadgeKey.img_share_king.ordinal());
            break;

            case R.id.img_journey_king:
                intent.putExtra("badgeID", BadgeKey.img_journey_king.ordinal());
            break;
        }
        intent.putExtra("groupMembers", groupMembers);
        intent.putExtra("myInviteGroupcount", myInviteGroupcount);
        intent.setClass(activity, ActivityBadgeDetail.class);
        activity.startActivity(intent);
    }

}
