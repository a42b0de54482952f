/*
 * Factory that maps a network identify to its ISocialNetwork implementation; only Facebook is
 * built, any other value yields null.
 */
package com.zalvobex.innobiker2013.socialnetwork;

import android.app.Activity;

public class SocialNetworkHandler {
	
	public enum SocialNetworkIdentify{
		SinaWeibo,
		Facebook
	}
	
	
	public static ISocialNetwork handlerWithIdentify(SocialNetworkIdentify identify,Activity activity){
		
		if(identify == SocialNetworkIdentify.Facebook)
			return new Facebook(activity);
		return null;
		
	}
	
	
}
