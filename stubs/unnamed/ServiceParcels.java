// Stand-ins for Play-services common SafeParcel data classes (service request, feature, connection result, telemetry, sign-in results) that TypedParcelCreator and ParcelCreator build.
package unnamed;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/** TypedParcelCreator type 7; written by TypedParcelCreator.writeRequest. */
final class GetServiceRequest extends AbstractSafeParcelable {
    static final Parcelable.Creator<GetServiceRequest> CREATOR = new TypedParcelCreator((byte) 7);
    static final Scope[] DEFAULT_SCOPES = new Scope[0];
    static final Descriptor[] DEFAULT_DESCRIPTORS = new Descriptor[0];
    final int version;
    final int serviceId;
    final int clientVersion;
    final String callingPackage;
    final IBinder binder;
    final Scope[] scopes;
    final Bundle extras;
    final Account account;
    final Descriptor[] defaultDescriptors;
    final Descriptor[] apiDescriptors;
    final boolean supportsConnectionInfo;
    final int requestId;
    final boolean attributed;
    final String attributionTag;

    GetServiceRequest(int version, int serviceId, int clientVersion, String callingPackage, IBinder binder, Scope[] scopes, Bundle extras,
            Account account, Descriptor[] defaultDescriptors, Descriptor[] apiDescriptors, boolean supportsConnectionInfo, int requestId,
            boolean attributed, String attributionTag) {
        this.version = version;
        this.serviceId = serviceId;
        this.clientVersion = clientVersion;
        this.callingPackage = callingPackage;
        this.binder = binder;
        this.scopes = scopes;
        this.extras = extras;
        this.account = account;
        this.defaultDescriptors = defaultDescriptors;
        this.apiDescriptors = apiDescriptors;
        this.supportsConnectionInfo = supportsConnectionInfo;
        this.requestId = requestId;
        this.attributed = attributed;
        this.attributionTag = attributionTag;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        TypedParcelCreator.writeRequest(this, parcel, flags);
    }
}

/** ParcelCreator type 20: a named feature with a version. */
record Descriptor(String name, int version, long time, boolean flag) implements SafeParcelableRecord {
    static final Parcelable.Creator<Descriptor> CREATOR = new ParcelCreator((byte) 20);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, name, false);
        SafeParcelWriter.writeInt(parcel, 2, version);
        SafeParcelWriter.writeLong(parcel, 3, time);
        SafeParcelWriter.writeBoolean(parcel, 4, flag);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

/** ParcelCreator type 17. */
record ConfigRecord(int version, boolean firstFlag, boolean secondFlag, int first, int second) implements SafeParcelableRecord {
    static final Parcelable.Creator<ConfigRecord> CREATOR = new ParcelCreator((byte) 17);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeBoolean(parcel, 2, firstFlag);
        SafeParcelWriter.writeBoolean(parcel, 3, secondFlag);
        SafeParcelWriter.writeInt(parcel, 4, first);
        SafeParcelWriter.writeInt(parcel, 5, second);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

/** TypedParcelCreator type 5. */
final class ResultPayload {
    Bundle extras;
    Descriptor[] descriptors;
    int code;
    ParcelableRequest request;
}

/** ParcelCreator type 15: a connection result. */
record ErrorDetail(int version, int code, PendingIntent pendingIntent, String message, Integer extra) implements SafeParcelableRecord {
    static final Parcelable.Creator<ErrorDetail> CREATOR = new ParcelCreator((byte) 15);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeInt(parcel, 2, code);
        SafeParcelWriter.writeParcelable(parcel, 3, pendingIntent, flags, false);
        SafeParcelWriter.writeString(parcel, 4, message, false);
        SafeParcelWriter.writeIntegerObject(parcel, 5, extra, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

/** ParcelCreator type 14. */
record ResolveResult(int version, IBinder binder, ErrorDetail error, boolean firstFlag, boolean secondFlag) implements SafeParcelableRecord {
    static final Parcelable.Creator<ResolveResult> CREATOR = new ParcelCreator((byte) 14);

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeIBinder(parcel, 2, binder, false);
        SafeParcelWriter.writeParcelable(parcel, 3, error, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 4, firstFlag);
        SafeParcelWriter.writeBoolean(parcel, 5, secondFlag);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}

/** ParcelCreator type 12. */
record ConfigOptions(int first, int second, int third, long firstTime, long secondTime, String firstText, String secondText, int fourth, int last) {
    static final Parcelable.Creator<ConfigOptions> CREATOR = new ParcelCreator((byte) 12);
}

/** ParcelCreator type 7. */
record IdList(int count, ArrayList<ConfigOptions> options) {}

/** ParcelCreator type 11. */
record ConnectionRequest(int version, ErrorDetail error, ResolveResult resolveResult) {}

/** ParcelCreator type 13. */
record AccountRequest(int version, Account account, int mode, GoogleSignInAccount signInAccount) {}

/** ParcelCreator type 8. */
record IntentEntry(int first, int second, Intent intent) {}

/** ParcelCreator type 10. */
record StringListHolder(String text, ArrayList<String> strings) {}

/** ParcelCreator type 25. */
record IntentData(int version, String text, Intent intent) {}

/** ParcelCreator type 16. */
record TimeRange(long start, int count, long finish) {}

/** ParcelCreator type 19: the bundle is field 1. */
record BundleHolder(Bundle bundle) {}

/** ParcelCreator's default type. */
record ByteHolder(byte[] data) {}

/** TypedParcelCreator type 4. */
record IntPair(int first, int second) {}

/** TypedParcelCreator type 8. */
record Checkpoint(long time, String text, int value) {}

/** TypedParcelCreator's default type. */
record SimpleRecord(boolean flag1, String text2, int value3, int value4, long value5) {}
