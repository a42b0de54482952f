/*
 * A plain mutable width and height in pixels, used both for the display size and for the design
 * size passed to FMTool.getScaleRate.
 */
package com.galrevan.android.framework.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class FMSize {
	public int width;
	public int height;
	
	public static FMSize instance(int width, int height)
	{
		return new FMSize(width, height);
	}
	
	public FMSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Reads width, then height, so a writer must put them in that order.
	 */
	public FMSize(Parcel parcel)
	{
		this.width = parcel.readInt();
		this.height = parcel.readInt();
	}
	
	public static final Parcelable.Creator<FMSize> CREATOR
    = new Parcelable.Creator<FMSize>()
    {
        @Override
        public FMSize createFromParcel(Parcel source)
        {
            return new FMSize(source);
        }

        @Override
        public FMSize[] newArray(int size)
        {
            return new FMSize[size];
        }
    };
}
