/*
 * Common contract for a social login: forward results, check, start, end login.
 */
package com.zalvobex.innobiker2013.socialnetwork;

import android.content.Intent;

public interface ISocialNetwork {
	public void onActivityResult(int requestCode, int resultCode,Intent data) ;
	public boolean isLogin();
	public void signout();
	public void signin();
}
