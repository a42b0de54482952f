/*
 * Addresses one list entry by section and row; FMListView uses row -1 for a section header. The
 * Parcel constructor reads section and then row, so CREATOR needs data written in that order.
 */
package com.galrevan.android.framework.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class FMIndexPath {
	public int section;
	public int row;
	
	public static FMIndexPath instance(int section, int row){
		return new FMIndexPath(section, row);
	}
	
	public FMIndexPath(int _section, int _row){
		this.section = _section;
		this.row = _row;
	}

	public FMIndexPath(Parcel p) {
		this.section = p.readInt();
		this.row = p.readInt();
	}
	
	public static final Parcelable.Creator<FMIndexPath> CREATOR = new Parcelable.Creator<FMIndexPath>() {
        public FMIndexPath createFromParcel(Parcel source) {
            return new FMIndexPath(source);
        }
        

        public FMIndexPath[] newArray(int size) {
            return new FMIndexPath[size];
        }
    };
}
