/*
 * Stand-in for the Facebook SDK's Graph user (sign-in service, not rebuilt).
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
	/**
	 * The SDK's GraphUser also has getters such as getFirstName and getLink; only these two exist
	 * here.
	 */
	String getId();

	String getName();
}
