/*
 * Bundles a left button, a right button and a title into one holder; create just calls the
 * constructor, and any field may be null.
 */
package com.galrevan.android.framework.ui;

public class FMFragmentItem {
	public FMButton rightButton = 	null;
	public FMButton leftButton = null;
	public String title = 			null;
	
	
	public FMFragmentItem(FMButton left, FMButton right, String title){
		this.rightButton = right;
		this.leftButton = left;
		this.title = title;
	}
	
	public static FMFragmentItem create(FMButton left, FMButton right, String title){
		return new FMFragmentItem(left, right, title);
	}
}
