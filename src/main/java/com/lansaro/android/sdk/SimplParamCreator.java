/*
 * Rebuilds SimplParam objects from a Parcel and allocates SimplParam arrays for Android Parcelable
 * unmarshalling.
 */
package com.lansaro.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

final class SimplParamCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel source)
	{
		return new SimplParam(source);
	}

	@Override
	public final Object[] newArray(int size)
	{
		return new SimplParam[size];
	}
}
