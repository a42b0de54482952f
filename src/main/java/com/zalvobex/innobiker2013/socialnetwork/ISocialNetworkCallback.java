/*
 * Receives the status of a social network request, with the network reporting it.
 */
package com.zalvobex.innobiker2013.socialnetwork;

public interface ISocialNetworkCallback {
	public enum SocialNetworkStatus{
		Fail,
		Cancel,
		Finish,
		Complete,
		End
	};
	public void detectRequestStatus(ISocialNetwork handler, SocialNetworkStatus status);
}
