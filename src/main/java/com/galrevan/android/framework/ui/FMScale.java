/*
 * A plain mutable pair of float factors, one per axis. FMTool.getScaleRate builds it as display
 * size over design size, and the layouts multiply pixel sizes by it.
 */
package com.galrevan.android.framework.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class FMScale {
	public float width;
	public float height;
	
	public static FMScale instance(float width, float height)
	{
		return new FMScale(width, height);
	}
	
	public FMScale(float width, float height)
	{
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Reads width, then height, as ints in that order.
	 */
	public FMScale(Parcel parcel)
	{
		this.width = parcel.readInt();
		this.height = parcel.readInt();
	}
	
	public static final Parcelable.Creator<FMScale> CREATOR
    = new Parcelable.Creator<FMScale>()
    {
        @Override
        public FMScale createFromParcel(Parcel source)
        {
            return new FMScale(source);
        }

        @Override
        public FMScale[] newArray(int size)
        {
            return new FMScale[size];
        }
    };
}
