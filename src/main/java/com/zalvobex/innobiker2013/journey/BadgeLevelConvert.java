/*
 * Turns the user's stored statistics into badge levels and into the amount still needed to reach
 * the next level, and holds the badge image table. The distance, CO2 and friend badges each use a
 * ladder of bracket upper bounds. Their level is the position of the first bound the value does
 * not exceed, from 0 to 20, and their need is that bound minus the value. The share and journey
 * badges instead rise one level per five actions without a limit. Each method reads UserInfo
 * again, so results follow the latest stored values.
 */
package com.zalvobex.innobiker2013.journey;

import android.app.Activity;

import com.zalvobex.innobiker2013.Constants;
import com.zalvobex.innobiker2013.R;
import com.zalvobex.innobiker2013.login.UserInfo;

public class BadgeLevelConvert {

	Activity activity;
	UserInfo userInfo;
	/**
	 * Rows follow the badge position used by ActivityBadgeDetail. The four columns run copper,
	 * iron, silver, gold and are picked by level / 5 after the level is capped at 19.
	 */
	int [][] badgeBGIds = {
			{R.drawable.badge01_copper,R.drawable.badge01_iron,R.drawable.badge01_silver,R.drawable.badge01_gold},
			{R.drawable.badge02_copper,R.drawable.badge02_iron,R.drawable.badge02_silver,R.drawable.badge02_gold},		
			{R.drawable.badge03_copper,R.drawable.badge03_iron,R.drawable.badge03_silver,R.drawable.badge03_gold},		
			{R.drawable.badge04_copper,R.drawable.badge04_iron,R.drawable.badge04_silver,R.drawable.badge04_gold},		
			{R.drawable.badge05_copper,R.drawable.badge05_iron,R.drawable.badge05_silver,R.drawable.badge05_gold},		
			{R.drawable.badge06_copper,R.drawable.badge06_iron,R.drawable.badge06_silver,R.drawable.badge06_gold}		
		};

	/**
	 * Fetches the UserInfo singleton once; every statistic below is read through it.
	 */
	public BadgeLevelConvert(Activity activity) {
		userInfo = UserInfo.getInstance(activity);
		this.activity = activity;
	}
	//************* 1. 距離王  ***********/
	public int getKMKingLevel()
	{
		float km = Float.valueOf(userInfo.getSCRMTotalDistance());
		// Zero gives level 0, anything up to 3 km gives level 1, and each later bracket adds one.
		// For example, 150 km falls in the ≤200 bracket, giving level 2, and anything beyond 35000
		// km stays at 20.
		int level = km==0      ?0:
					km<=3      ?1:
					km<=200    ?2:
					km<=400    ?3:
					km<=600    ?4:
					km<=800    ?5:
					km<=1000   ?6:					
					km<=1500   ?7:
					km<=2000   ?8:
					km<=2500   ?9:
					km<=3000   ?10:
					km<=6000   ?11:
					km<=9000   ?12:
					km<=12000  ?13:
					km<=15000  ?14:
					km<=18000  ?15:
					km<=22000  ?16:
					km<=26000  ?17:
					km<=30000  ?18:
					km<=35000  ?19:
								 20;
		return level;
	}
	public float getKMKingNextLevelNeed()
	{
			
	    float km = Float.valueOf(userInfo.getSCRMTotalDistance());
	    
	    // 150 km needs 200 − 150 = 50 more, zero needs the full 3, and past the last bound the
	    // method returns 0.
	    float nextbadgeReq=   km==0 ?3.0f :	    
		 //0-3	    
		  km<=3       ?3.0f-km      :
		  km<=200     ?200.0f-km    :
      	  km<=400     ?400.0f-km    :
      	  km<=600     ?600.0f-km    :
      	  km<=800     ?800.0f-km    :
      	  km<=1000    ?1000.0f-km   :
	      km<=1500    ?1500.0f-km   :      	  
      	  km<=2000    ?2000.0f-km   :
      	  km<=2500    ?2500.0f-km   :
      	  km<=3000    ?3000.0f-km   :
      	  km<=6000    ?6000.0f-km   :
	      km<=9000    ?9000.0f-km   :
	      km<=12000   ?12000.0f-km   :
	      km<=15000   ?15000.0f-km   :
	      km<=18000   ?18000.0f-km   :
	      km<=22000   ?22000.0f-km   :
	      km<=26000   ?26000.0f-km   :
	      km<=30000   ?30000.0f-km   :
	      km<=35000   ?35000.0f-km   :0.0f;
	    return nextbadgeReq;
	}
	//************* 2. CO2王  ***********/
	public int getCO2KingLevel()
	{
		//change km to co2
		float km = Float.valueOf(userInfo.getSCRMTotalDistance());
		// CO2 is derived as distance times Constants.KM2Co2Constants, so this level follows
		// distance, not the stored CO2 figure.
		float co2Kg = (float) (km*Constants.KM2Co2Constants);
		
		int level = co2Kg==0      ?0:
					co2Kg<=3      ?1:
					co2Kg<=100    ?2:
					co2Kg<=300    ?3:
					co2Kg<=500    ?4:
					co2Kg<=700    ?5:
					co2Kg<=900    ?6:
					
					co2Kg<=1400   ?7:	
					co2Kg<=1900   ?8:
					co2Kg<=2400   ?9:
					co2Kg<=2900   ?10:
					co2Kg<=5000   ?11:
					co2Kg<=8000   ?12:
					co2Kg<=11000  ?13:
					co2Kg<=14000  ?14:
					co2Kg<=17000  ?15:
					co2Kg<=21000  ?16:
					co2Kg<=25000  ?17:
					co2Kg<=29000  ?18:
					co2Kg<=34000  ?19:20;
		return level;
	}
	public float getCO2KingNextLevelNeed()
	{
			
	    // The need reads the stored reduced-CO2 value directly and compares it with the same
	    // bounds as the level.
	    float co2Kg = Float.valueOf(userInfo.getSCRMCO2Reduceed());
	    
	    float nextbadgeReq=   co2Kg==0       ?3.0f :	    
	    
	    	      co2Kg<=3       ?3.0f-co2Kg  :
			      co2Kg<=100     ?100.0f-co2Kg:		  
	    		  co2Kg<=300     ?300.0f-co2Kg:
	    		  co2Kg<=500     ?500.0f-co2Kg:
	    		  co2Kg<=700     ?700.0f-co2Kg:
	    		  co2Kg<=900     ?900.0f-co2Kg:
	    		  
			      co2Kg<=1400    ?1400.0f-co2Kg:
			      co2Kg<=1900    ?1900.0f-co2Kg:
			      co2Kg<=2400    ?2400.0f-co2Kg:
			      co2Kg<=2900    ?2900.0f-co2Kg:
			      co2Kg<=5000    ?5000.0f-co2Kg:
			      co2Kg<=8000    ?8000.0f-co2Kg:
			      co2Kg<=11000   ?11000.0f-co2Kg:
			      co2Kg<=14000   ?14000.0f-co2Kg:
			      co2Kg<=17000   ?17000.0f-co2Kg:
			      co2Kg<=21000   ?21000.0f-co2Kg:
			      co2Kg<=25000   ?25000.0f-co2Kg:
			      co2Kg<=29000   ?29000.0f-co2Kg:
			      co2Kg<=34000   ?34000.0f-co2Kg:0.0f;
	    return nextbadgeReq;
	}
	//************* 3. FD KING  ***********/
	public int getFDKingLevel(int members)
	{
		// members is the count the caller passes in. For example, 5 members is above 4 and at most
		// 6, giving level 3; above 95 the level stays at 20.
		int level = members==0 ?0:
						    members<=2 ?1:
						    members<=4 ?2:
						    members<=6 ?3:
						    members<=8 ?4:
						    members<=10?5:
						    members<=18?6:
						    members<=21?7:
						    members<=24?8:
						    members<=27?9:
						    members<=30?10:
						    members<=44?11:
						    members<=48?12:
						    members<=52?13:
						    members<=56?14:
								   	   members<=60?15:
									   members<=80?16:
									   members<=85?17:
									   members<=90?18:
									   members<=95?19:20;
		
		
		return level;
	}
	public float getFDKingNextLevelNeed(int members)
	{			
	    // Integer bound minus members, widened to float. For example, 5 members needs 6 − 5 = 1,
	    // and zero members needs 2.
	    float nextbadgeReq=   members==0  ?2.0f :	    
					    members<=2  ?2-members:
					    members<=4  ?4-members:
					    members<=6  ?6-members:
					    members<=8  ?8-members:
					    members<=10 ?10-members:	
					    members<=18 ?18-members:
					    members<=21 ?21-members:	
					    members<=24 ?24-members:
					    members<=27 ?27-members:
					    members<=30 ?30-members:
					    members<=44 ?44-members:
					    members<=48 ?48-members:
					    members<=52 ?52-members:
					    members<=56 ?56-members:
					    	   		   members<=60 ?60-members:
									   members<=80 ?80-members:
									   members<=85 ?85-members:
									   members<=90 ?90-members:
									   members<=95 ?95-members:0.0f;
	    return nextbadgeReq;
	}
	//************* 4.GROUP KING  ***********/
	//the level is the invite group count passed to the activity
	//************* 5.SHARE KING  ***********/
	public int getShareKingLevel()
	{
		int shareCnt = userInfo.getSCRMTotalShared();
		// One level for any shares at all, plus one per five shares: 0 → 0, 4 → 1, 5 → 2, 12 → 3.
		int level=shareCnt==0?0:shareCnt/5+1;		
		return level;
	}
	public int getNextShareLevelNeed()
	{
		int shareCnt = userInfo.getSCRMTotalShared();
		// Shares left to the next multiple of five. At an exact multiple, zero included, it
		// returns 5 rather than 0; for example, 12 shares needs 3 and 10 shares needs 5.
		int needCnt = 5-shareCnt%5;			
		return needCnt;
	}
	//************* 6.JOURNEY KING  ***********/
	public int getJourneyKingLevel()
	{
		int journeyCnt = userInfo.getSCRMTotalJourney();
		// Same rule as sharing, applied to the journey count; for example, 7 journeys → 7/5 + 1 =
		// level 2.
		int level=journeyCnt==0?0:journeyCnt/5+1;		
		return level;
	}
	public int getJourneyKingLevelNeed()
	{
		int journeyCnt = userInfo.getSCRMTotalJourney();
		// 7 journeys needs 5 − 2 = 3 more to reach 10, which is level 3.
		int needCnt = 5-journeyCnt%5;			
		return needCnt;
	}
}
