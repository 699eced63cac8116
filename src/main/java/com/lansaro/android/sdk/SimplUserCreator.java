/*
 * Rebuilds SimplUser objects from a Parcel and allocates SimplUser arrays for Android Parcelable
 * unmarshalling.
 */
package com.lansaro.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

final class SimplUserCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel source) {
		return new SimplUser(source);
	}

	@Override
	public final Object[] newArray(int size)
	{
		return new SimplUser[size];
	}
}
