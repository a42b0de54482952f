/*
 * Holds a float value with an int unit code, made directly or read back from a Parcel; the Parcel
 * constructor reads two ints, value first and then unit, so data must be written in that order.
 */
package com.galrevan.android.framework.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class FMDimension {
	public float value;
	public int unit;
	
	public static FMDimension instance(float value, int unit){
		return new FMDimension(value, unit);
	}
	
	public FMDimension(float _value, int _unit){
		value = _value;
		unit = _unit;
	}

	public FMDimension(Parcel p) {
		value = p.readInt();
		unit = p.readInt();
	}
	
	public static final Parcelable.Creator<FMDimension> CREATOR = new Parcelable.Creator<FMDimension>() {
        public FMDimension createFromParcel(Parcel source) {
            return new FMDimension(source);
        }
        

        public FMDimension[] newArray(int size) {
            return new FMDimension[size];
        }
    };
}
