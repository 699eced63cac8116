/*
 * Rebuilds SimplTransaction objects from a Parcel and allocates SimplTransaction arrays for
 * Android Parcelable unmarshalling.
 */
package com.lansaro.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

final class SimplTransactionCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel source)
	{
		return new SimplTransaction(source);
	}

	@Override
	public final Object[] newArray(int size)
	{
		return new SimplTransaction[size];
	}
}
