/*
 * Shows the detail screen for one badge and lets the user share that badge to Facebook. onCreate
 * reads the badge position and two counts from the intent extras and maps the position to a
 * BadgeView.BadgeKey. It then wires the cancel and share buttons and calls initBadge, which
 * dispatches to one set...King method per badge kind to fill the texts and, through setBadgeView,
 * the image. getBadgeLevel supplies the level: it asks BadgeLevelConvert for the stored user
 * statistics, except for group king, whose level is the invite count from the intent. Sharing
 * uploads the same badge image as a Facebook photo and signs in first when needed.
 */
package com.zalvobex.innobiker2013.journey;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.login.UserInfo;
import com.zalvobex.innobiker2013.socialnetwork.Facebook;
import com.zalvobex.innobiker2013.socialnetwork.FacebookActivity;
import com.zalvobex.innobiker2013.socialnetwork.ISocialNetwork;
import com.zalvobex.innobiker2013.socialnetwork.ISocialNetworkCallback;

public class ActivityBadgeDetail extends FacebookActivity {

	private TextView tv_title;
	private TextView tv_now_arrive_goal;
	private TextView tv_next_goal;
	private TextView tv_level;
	private TextView tv_mission_des;
	ImageView img_badge;
	/**
	 * Built while the fields are initialised, with this activity. Its level methods read UserInfo
	 * again on each call, so the texts show the statistics at the moment each set...King method
	 * runs.
	 */
	BadgeLevelConvert badgeLevelConver = new BadgeLevelConvert(this);
	/**
	 * Set in onCreate from badgeIDposition; it selects the branch in both getBadgeLevel and
	 * initBadge.
	 */
	BadgeView.BadgeKey badgeID;
	int groupMembers = 0; // for fd king use
	int myInviteGroupcount = 0; // for group king use
	int badgeIDposition = 0; // badge position, also indexes the badge images
	UserInfo userInfo = UserInfo.getInstance(this);
	Facebook facebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_badgedetail);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_now_arrive_goal = (TextView) findViewById(R.id.tv_now_arrive_goal);
		tv_next_goal = (TextView) findViewById(R.id.tv_next_goal);
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_mission_des = (TextView) findViewById(R.id.tv_mission_des);
		img_badge = (ImageView) findViewById(R.id.img_badge);
		Log.e("get facebook", ""+getFacebook());
		facebook = getFacebook();
		// Bundle.getInt returns 0 for a missing key, so absent extras give the first badge and
		// zero counts.
		badgeIDposition = getIntent().getExtras().getInt("badgeID");
		groupMembers = getIntent().getExtras().getInt("groupMembers");
		myInviteGroupcount = getIntent().getExtras().getInt("myInviteGroupcount");

		// The enum ordinal must line up with the row order of BadgeLevelConvert.badgeBGIds,
		// because the same position indexes both.
		badgeID = BadgeView.BadgeKey.values()[badgeIDposition];
		setCancel();
		setFBShare();
		// Runs last because it writes into the views looked up above.
		initBadge();
	}

	private void setFBShare() {
		findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// When the user is already logged in, the photo is posted straight away. Otherwise
				// signin starts, and the post happens only if the callback reports Complete, so
				// any other status posts nothing.
				if (facebook.isLogin()) {
					post2Facebook();
				}
				else
				{
					facebook.signin(new ISocialNetworkCallback() {
						
						@Override
						public void detectRequestStatus(ISocialNetwork handler,
								SocialNetworkStatus status) {
							if(status==SocialNetworkStatus.Complete)
							post2Facebook();
							
						}
					});
				}
			}
		});
	}

	private void post2Facebook() {
		Toast.makeText(this, R.string.share_title, Toast.LENGTH_LONG).show();
		BadgeLevelConvert blc = new BadgeLevelConvert(this);
		// Levels are capped at 19 before the image is chosen, so that level / 5 stays within the
		// four images of a row; group king takes its level straight from the intent and has no
		// upper bound.
		int level = getBadgeLevel();
		if (level > 19)
			level = 19;
		
		// A zero level dims the badge to alpha 30 out of 255; any higher level shows it fully
		// opaque.
		if (level == 0)
			img_badge.setAlpha(30);
		else
			img_badge.setAlpha(255);
		
		// Integer division maps levels 0–4, 5–9, 10–14 and 15–19 to columns 0 to 3. For example,
		// level 12 becomes column 2.
		level = level / 5;

		// The badge is decoded into a Bitmap because the upload request takes a bitmap rather than
		// a resource id.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				blc.badgeBGIds[badgeIDposition][level]);
		// The request uses the currently active Facebook session. Its callback logs the response
		// and passes it to showToastAfterPost.
		Request photoRequest = Request.newUploadPhotoRequest(
				Session.getActiveSession(), bitmap, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						Log.e("fb photo response", response.toString());
						showToastAfterPost(response);
					}
				});
		Bundle params = photoRequest.getParameters();
		// The caption is the share wording formatted with the badge level. The store link from
		// Constants follows it on a new line.
		String message = String.format(getString(
				R.string.badge_share_wording, getBadgeLevel()));
		message += "\n" + Constants.googleStoreUel;
		params.putString("message", message);
		Log.e("getParameters getParameters", photoRequest.getParameters()
				.toString());
		// executeAsync returns at once; the result arrives later in the callback above.
		photoRequest.executeAsync();

	}

	private void setCancel() {
		findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Returns the raw level before any cap. The converters can return 20, and share, journey and
	 * group king levels have no upper limit, so callers cap the value at 19 before using it as an
	 * image index. A key with no case here leaves the level at 0.
	 */
	private int getBadgeLevel() {
		int level = 0;
		switch (badgeID) {
		case img_km_king:
			level = badgeLevelConver.getKMKingLevel();
			break;
		case img_co2_king:
			level = badgeLevelConver.getCO2KingLevel();
			break;
		case img_fd_king:
			level = badgeLevelConver.getFDKingLevel(groupMembers);
			break;
		case img_group_king:
			level = myInviteGroupcount;
			break;
		case img_share_king:
			level = badgeLevelConver.getShareKingLevel();
			break;
		case img_journey_king:
			level = badgeLevelConver.getJourneyKingLevel();
			break;
		}
		return level;
	}

	/**
	 * A key with no case falls to default and leaves the layout's texts and image as they are.
	 */
	private void initBadge() {
		switch (badgeID) {
		case img_km_king:
			setKMKing();
			break;
		case img_co2_king:
			setCO2King();
			break;
		case img_fd_king:
			setFDKing();
			break;
		case img_group_king:
			setGroupKing();
			break;
		case img_share_king:
			setShareKing();
			break;
		case img_journey_king:
			setJourneyKing();
			break;
		default:
			break;
		}
	}

	/**
	 * The next goal shows level + 1 and the journeys still needed. For example, 7 journeys gives
	 * LV.2 and a need of 3.
	 */
	private void setJourneyKing() {
		tv_title.setText(R.string.badge_detail_title_Journey_king);
		tv_now_arrive_goal
				.setText(Html
						.fromHtml(String
								.format(getString(R.string.badge_detail_now_arrive_goal_Journey_king,
										badgeLevelConver.getJourneyKingLevel()))));
		tv_next_goal
				.setText(Html
						.fromHtml(String
								.format(getString(R.string.badge_detail_next_goal_Journey_king,
										badgeLevelConver.getJourneyKingLevel() + 1,
										badgeLevelConver
												.getJourneyKingLevelNeed()))));
		tv_mission_des
				.setText(R.string.badge_detail_tv_mission_des_Journey_king);
		tv_level.setText("LV." + badgeLevelConver.getJourneyKingLevel());
		setBadgeView();

	}

	private void setShareKing() {
		tv_title.setText(R.string.badge_detail_title_Share_king);
		tv_now_arrive_goal
				.setText(Html
						.fromHtml(String
								.format(getString(R.string.badge_detail_now_arrive_goal_Share_king,
										badgeLevelConver.getShareKingLevel()))));
		tv_next_goal
				.setText(Html
						.fromHtml(String
								.format(getString(R.string.badge_detail_next_goal_Share_king,
										badgeLevelConver.getShareKingLevel() + 1,
										badgeLevelConver
												.getNextShareLevelNeed()))));
		tv_mission_des
				.setText(R.string.badge_detail_tv_mission_des_Share_king);
		tv_level.setText("LV." + badgeLevelConver.getShareKingLevel());
		setBadgeView();
	}

	/**
	 * The invite count is the level itself, so the next goal is always one more invite.
	 */
	private void setGroupKing() {
		tv_title.setText(R.string.badge_detail_title_Group_king);
		tv_now_arrive_goal
				.setText(Html
						.fromHtml(String
								.format(getString(R.string.badge_detail_now_arrive_goal_Group_king,
										myInviteGroupcount))));
		tv_next_goal
				.setText(Html
						.fromHtml(String
								.format(getString(R.string.badge_detail_next_goal_Group_king,
										myInviteGroupcount + 1, 1))));
		tv_mission_des
				.setText(R.string.badge_detail_tv_mission_des_Group_king);
		tv_level.setText("LV." + myInviteGroupcount);
		setBadgeView();

	}

	/**
	 * Uses the member count from the intent. Here getString takes no arguments, and String.format
	 * supplies them instead.
	 */
	private void setFDKing() {
		tv_title.setText(R.string.badge_detail_title_FD_king);
		tv_now_arrive_goal
				.setText(Html
						.fromHtml(String
								.format(getString(R.string.badge_detail_now_arrive_goal_FD_king),
										badgeLevelConver
												.getFDKingLevel(groupMembers))));
		tv_next_goal
				.setText(Html
						.fromHtml(String
								.format(getString(R.string.badge_detail_next_goal_FD_king),
										badgeLevelConver
												.getFDKingLevel(groupMembers) + 1,
										badgeLevelConver
												.getFDKingNextLevelNeed(groupMembers))));
		tv_mission_des.setText(R.string.badge_detail_tv_mission_des_FD_king);
		tv_level.setText("LV." + badgeLevelConver.getFDKingLevel(groupMembers));
		setBadgeView();
	}

	/**
	 * The current amount shown is the stored CO2 figure, while the level and the remaining need
	 * come from BadgeLevelConvert.
	 */
	private void setCO2King() {
		tv_title.setText(R.string.badge_detail_title_co2_king);
		tv_now_arrive_goal
				.setText(Html
						.fromHtml(String
								.format(getString(R.string.badge_detail_now_arrive_goal_co2_king,
										userInfo.getSCRMCO2Reduceed()))));
		tv_next_goal
				.setText(Html
						.fromHtml(String
								.format(getString(R.string.badge_detail_next_goal_co2_king,
										badgeLevelConver.getCO2KingLevel() + 1,
										badgeLevelConver
												.getCO2KingNextLevelNeed()))));
		tv_mission_des.setText(R.string.badge_detail_tv_mission_des_co2_king);
		tv_level.setText("LV." + badgeLevelConver.getCO2KingLevel());
		setBadgeView();
	}

	/**
	 * The current amount is the stored total distance; the level and the distance still needed
	 * come from BadgeLevelConvert.
	 */
	private void setKMKing() {
		tv_title.setText(R.string.badge_detail_title_km_king);
		tv_now_arrive_goal
				.setText(Html
						.fromHtml(String
								.format(getString(R.string.badge_detail_now_arrive_goal_km_king,
										userInfo.getSCRMTotalDistance()))));

		tv_next_goal
				.setText(Html
						.fromHtml(String
								.format(getString(R.string.badge_detail_next_goal_km_king,
										badgeLevelConver.getKMKingLevel() + 1,
										badgeLevelConver.getKMKingNextLevelNeed()))));
		tv_mission_des.setText(R.string.badge_detail_tv_mission_des_km_king);
		tv_level.setText("LV." + badgeLevelConver.getKMKingLevel());
		setBadgeView();
	}

	/**
	 * Applies the same cap and alpha rules as post2Facebook but sets the image on screen instead
	 * of decoding it. For example, level 20 is capped to 19 and shows column 3. Each set...King
	 * method calls this after filling its texts.
	 */
	private void setBadgeView() {
		BadgeLevelConvert blc = new BadgeLevelConvert(this);
		int level = getBadgeLevel();
		if (level > 19)
			level = 19;
		if (level == 0)
			img_badge.setAlpha(30);
		else
			img_badge.setAlpha(255);
		
		level = level / 5;

		img_badge.setImageResource(blc.badgeBGIds[badgeIDposition][level]);

	}

}
