/*
 * Stand-in for the Facebook SDK's session states (sign-in service, not rebuilt).
 */
package com.facebook;

public enum SessionState {
	/**
	 * The SDK's enum also has OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED, and the isOpened and
	 * isClosed methods.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED
}
