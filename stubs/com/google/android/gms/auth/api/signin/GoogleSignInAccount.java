// Stand-in for Play-services sign-in's GoogleSignInAccount (a signed-in account's details), built by ParcelCreator type 9.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

import unnamed.ParcelCreator;
import unnamed.SafeParcelableRecord;

public record GoogleSignInAccount(int versionCode, String id, String idToken, String email, String displayName, Uri photoUrl,
        String serverAuthCode, long expirationTime, String obfuscatedId, ArrayList<Scope> scopes, String givenName, String familyName)
        implements SafeParcelableRecord {
    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR = new ParcelCreator((byte) 9);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, versionCode);
        SafeParcelWriter.writeString(parcel, 2, id, false);
        SafeParcelWriter.writeString(parcel, 3, idToken, false);
        SafeParcelWriter.writeString(parcel, 4, email, false);
        SafeParcelWriter.writeString(parcel, 5, displayName, false);
        SafeParcelWriter.writeParcelable(parcel, 6, photoUrl, flags, false);
        SafeParcelWriter.writeString(parcel, 7, serverAuthCode, false);
        SafeParcelWriter.writeLong(parcel, 8, expirationTime);
        SafeParcelWriter.writeString(parcel, 9, obfuscatedId, false);
        SafeParcelWriter.writeTypedList(parcel, 10, scopes, false);
        SafeParcelWriter.writeString(parcel, 11, givenName, false);
        SafeParcelWriter.writeString(parcel, 12, familyName, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
