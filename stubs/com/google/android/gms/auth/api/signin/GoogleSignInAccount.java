// Stand-in for Play-services sign-in's GoogleSignInAccount (a signed-in account's details), built by ParcelCreator type 9.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

import unnamed.ParcelCreator;

public record GoogleSignInAccount(int versionCode, String id, String idToken, String email, String displayName, Uri photoUrl,
        String serverAuthCode, long expirationTime, String obfuscatedId, ArrayList<Scope> scopes, String givenName, String familyName) {
    public static final Parcelable.Creator<GoogleSignInAccount> CREATOR = new ParcelCreator((byte) 9);
}
