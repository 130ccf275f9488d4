/*
 * Turns safe-parcel byte streams into one of fifteen object types and writes two of those types
 * back out. The byte tag stored at construction picks the type: createFromParcel runs the matching
 * field reader and newArray builds an array of the same type, and any tag above 13 falls to the
 * default layout in both. Every reader takes the parcel at the start of an object header, loops
 * over field headers until the end offset, skips ids it does not know and then checks it stopped
 * exactly at the end. writeRequest emits the field ids that tag 7 reads, and writeRecord emits the
 * ids that tag 12 reads.
 */
package unnamed;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/**
 * One instance serves one tag, so callers need a separate creator for each type. The only state is
 * the final tag, so an instance can be reused for any number of parcels.
 */
public final class TypedParcelCreator implements Parcelable.Creator {
    /**
     * Tag in the range 0 to 13 picks a specific layout, and any other byte, including negative
     * ones, selects the default SimpleRecord layout.
     */
    public final byte type;

    public TypedParcelCreator(byte type) {
        this.type = type;
    }

    /**
     * Writes a GetServiceRequest as fields 1 to 8 and 10 to 15 inside one object header, the same
     * ids the tag 7 reader handles. Field 9 is never written.
     */
    public static void writeRequest(GetServiceRequest request, Parcel parcel, int flags) {
        // beginObjectHeader returns the offset of the header, and finishObjectHeader needs it at
        // the end to fill in the total length.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        int version = request.version;
        // Header for field 1 declares a four-byte payload, which matches the single int written
        // next. Fields 2, 3, 12, 13 and 14 use the same two-step pattern.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(version);
        int serviceId = request.serviceId;
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(serviceId);
        int clientVersion = request.clientVersion;
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(clientVersion);
        // With the last argument false, SafeParcelWriter omits a null value entirely. The reader
        // then keeps its default, so a null string comes back as null, but null scopes, extras or
        // descriptors come back as the reader's defaults.
        SafeParcelWriter.writeString(parcel, 4, request.callingPackage, false);
        SafeParcelWriter.writeIBinder(parcel, 5, request.binder, false);
        // Scopes go out as a typed array, and flags are passed on so each element's own
        // writeToParcel receives them.
        SafeParcelWriter.writeTypedArray(parcel, 6, request.scopes, flags, false);
        SafeParcelWriter.writeBundle(parcel, 7, request.extras, false);
        SafeParcelWriter.writeParcelable(parcel, 8, request.account, flags, false);
        SafeParcelWriter.writeTypedArray(parcel, 10, request.defaultDescriptors, flags, false);
        SafeParcelWriter.writeTypedArray(parcel, 11, request.apiDescriptors, flags, false);
        // Booleans are stored as the int 1 or 0 under a four-byte header, which is the form
        // SafeParcelReader.readBoolean accepts on the reading side.
        int connectionInfoFlag = request.supportsConnectionInfo ? 1 : 0;
        ParcelWriter.writeHeader(parcel, 12, 4);
        parcel.writeInt(connectionInfoFlag);
        int requestId = request.requestId;
        ParcelWriter.writeHeader(parcel, 13, 4);
        parcel.writeInt(requestId);
        int attributedFlag = request.attributed ? 1 : 0;
        ParcelWriter.writeHeader(parcel, 14, 4);
        parcel.writeInt(attributedFlag);
        SafeParcelWriter.writeString(parcel, 15, request.attributionTag, false);
        // Fills in the object length at the offset from beginObjectHeader. Without it the reader's
        // end offset would be wrong and ensureAtEnd would fail.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    /**
     * Writes an ExtraInfo with ids 1, 2, 3, 4, 6, 7 and 8, matching the tag 12 reader. Field 5 is
     * never written, so a record read back through tag 12 always has a null float.
     */
    public static void writeRecord(ExtraInfo record, Parcel parcel) {
        int version = record.version;
        // The version is copied into a local before the header starts, which changes nothing in
        // the output.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(version);
        SafeParcelWriter.writeString(parcel, 2, record.name, false);
        long timestamp = record.timestamp;
        ParcelWriter.writeHeader(parcel, 3, 8);
        parcel.writeLong(timestamp);
        Long longValue = record.longValue;
        // The boxed long is only written when present. On reading, a missing field 4 leaves the
        // value null, so null survives the round trip.
        if (longValue != null) {
            ParcelWriter.writeHeader(parcel, 4, 8);
            parcel.writeLong(longValue.longValue());
        }
        // The two strings are also omitted when null and read back as null.
        SafeParcelWriter.writeString(parcel, 6, record.stringValue, false);
        SafeParcelWriter.writeString(parcel, 7, record.origin, false);
        Double doubleValue = record.doubleValue;
        // Same rule as the long: field 8 only appears when the double is non-null.
        if (doubleValue != null) {
            ParcelWriter.writeHeader(parcel, 8, 8);
            parcel.writeDouble(doubleValue.doubleValue());
        }
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    /**
     * Reads one object of the type chosen by the tag, starting from the parcel's current position.
     * Each branch starts from default values, overwrites them only for field ids that are present,
     * and skips unknown ids so newer writers stay readable.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        byte type = this.type;
        // These four locals are shared by several branches: longField by tags 1 and 8, intField by
        // tags 2, 4, 8, textField by tags 2 and 8, list by tags 3 and 11. Each call starts them at
        // zero or null, so one read never sees another's values.
        long longField = 0;
        int intField = 0;
        ArrayList list = null;
        String textField = null;
        switch (type) {
            // Tag 0 builds RawBlobs from ten optional fields. Any field that is absent stays null.
            case 0: {
                // Reads the object header and returns the absolute offset where this object's data
                // ends. Every loop below stops at that offset.
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String text2 = null;
                byte[] bytes3 = null;
                byte[][] blobs4 = null;
                byte[][] blobs5 = null;
                byte[][] blobs6 = null;
                byte[][] blobs7 = null;
                int[] ints8 = null;
                byte[][] blobs9 = null;
                int[] ints10 = null;
                byte[][] blobs11 = null;
                // A field id can repeat. The later value replaces the earlier one because each
                // case simply assigns.
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    // A field header packs the id in its low 16 bits and the size in the high
                    // bits, so the char cast keeps only the id. For example, the header 0x00040003
                    // gives id 3.
                    switch ((char) readInt) {
                        case 2:
                            text2 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 3:
                            bytes3 = SafeParcelReader.createByteArray(parcel, readInt);
                            break;
                        case 4:
                            blobs4 = SafeParcelReader.createByteArrayArray(parcel, readInt);
                            break;
                        case 5:
                            blobs5 = SafeParcelReader.createByteArrayArray(parcel, readInt);
                            break;
                        case 6:
                            blobs6 = SafeParcelReader.createByteArrayArray(parcel, readInt);
                            break;
                        case 7:
                            blobs7 = SafeParcelReader.createByteArrayArray(parcel, readInt);
                            break;
                        case 8:
                            ints8 = SafeParcelReader.createIntArray(parcel, readInt);
                            break;
                        case 9:
                            blobs9 = SafeParcelReader.createByteArrayArray(parcel, readInt);
                            break;
                        case 10:
                            ints10 = SafeParcelReader.createIntArray(parcel, readInt);
                            break;
                        case 11:
                            blobs11 = SafeParcelReader.createByteArrayArray(parcel, readInt);
                            break;
                        // Ids with no case, such as 1 here, are skipped by their declared size, so
                        // the loop stays aligned on the next header.
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                // Throws if the last field ran past the end offset, so a malformed length is
                // caught rather than yielding a half-read object.
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new RawBlobs(text2, bytes3, blobs4, blobs5, blobs6, blobs7, ints8, blobs9, ints10, blobs11);
            }
            // Tag 1 builds an ItemEntry. Any missing numeric field reads as 0 or false.
            case 1: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String text2 = null;
                String text6 = null;
                byte[] bytes7 = null;
                double value5 = 0.0;
                boolean flag4 = false;
                int value8 = 0;
                int value9 = 0;
                int value10 = 0;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 2:
                            text2 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 3:
                            // The long is kept in the shared longField, which is then passed as
                            // the second constructor argument.
                            longField = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        case 4:
                            flag4 = SafeParcelReader.readBoolean(parcel, readInt);
                            break;
                        case 5:
                            // The double is read by hand after the size check. A field declared
                            // with any size other than 8 should not be consumed as a double here.
                            ParcelReader.requireFieldSize(parcel, readInt, 8);
                            value5 = parcel.readDouble();
                            break;
                        case 6:
                            text6 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 7:
                            bytes7 = SafeParcelReader.createByteArray(parcel, readInt);
                            break;
                        case 8:
                            value8 = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 9:
                            value9 = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 10:
                            value10 = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new ItemEntry(text2, longField, flag4, value5, text6, bytes7, value8, value9, value10);
            }
            // Tag 2 builds a FlagOverride with two strings, an optional nested ItemEntry read
            // through its own creator, and a boolean.
            case 2: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String text3 = null;
                ItemEntry entry = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c == 2) {
                        // The first string goes into the shared textField, which becomes the first
                        // constructor argument.
                        textField = SafeParcelReader.createString(parcel, readInt);
                    } else if (c == 3) {
                        text3 = SafeParcelReader.createString(parcel, readInt);
                    } else if (c == 4) {
                        entry = (ItemEntry) SafeParcelReader.createParcelable(parcel, readInt, ItemEntry.CREATOR);
                    } else if (c != 5) {
                        SafeParcelReader.skipUnknownField(parcel, readInt);
                    } else {
                        // The boolean is held in intField as 1 or 0 and turned back into a boolean
                        // at construction, so a missing field 5 gives false.
                        intField = SafeParcelReader.readBoolean(parcel, readInt) ? 1 : 0;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new FlagOverride(textField, text3, entry, intField != 0);
            }
            // Tag 3 builds FlagOverrides from one list of FlagOverride elements, each parsed by
            // the tag 2 creator. A missing field 2 leaves the list null.
            case 3: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((char) readInt != 2) {
                        SafeParcelReader.skipUnknownField(parcel, readInt);
                    } else {
                        list = SafeParcelReader.createTypedList(parcel, readInt, FlagOverride.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new FlagOverrides(list);
            }
            // Tag 4 builds an IntPair. Field 1 goes to intField and field 2 to value2, and both
            // default to 0.
            case 4: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                int value2 = 0;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c == 1) {
                        intField = SafeParcelReader.readInt(parcel, readInt);
                    } else if (c != 2) {
                        SafeParcelReader.skipUnknownField(parcel, readInt);
                    } else {
                        value2 = SafeParcelReader.readInt(parcel, readInt);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new IntPair(intField, value2);
            }
            // Tag 5 reads a bundle, a descriptor array, an int and a nested ParcelableRequest,
            // which is parsed through that class's own creator.
            case 5: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                Bundle extras = null;
                Descriptor[] descriptors = null;
                ParcelableRequest request = null;
                int value3 = 0;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c == 1) {
                        extras = SafeParcelReader.createBundle(parcel, readInt);
                    } else if (c == 2) {
                        descriptors = (Descriptor[]) SafeParcelReader.createTypedArray(parcel, readInt, Descriptor.CREATOR);
                    } else if (c == 3) {
                        value3 = SafeParcelReader.readInt(parcel, readInt);
                    } else if (c != 4) {
                        SafeParcelReader.skipUnknownField(parcel, readInt);
                    } else {
                        request = (ParcelableRequest) SafeParcelReader.createParcelable(parcel, readInt, ParcelableRequest.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // The result is built with the no-argument constructor and then filled field by
                // field. Absent fields stay null, and the code stays 0.
                ResultPayload payload = new ResultPayload();
                payload.extras = extras;
                payload.descriptors = descriptors;
                payload.code = value3;
                payload.request = request;
                return payload;
            }
            // Tag 6 builds a ParcelableRequest with a nested ConfigRecord, two booleans, two int
            // arrays and an int. The arguments are passed in the order config, 2, 3, 4, 5, 6.
            case 6: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                boolean flag2 = false;
                boolean flag3 = false;
                int value5 = 0;
                ConfigRecord config = null;
                int[] ints4 = null;
                int[] ints6 = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 1:
                            config = (ConfigRecord) SafeParcelReader.createParcelable(parcel, readInt, ConfigRecord.CREATOR);
                            break;
                        case 2:
                            flag2 = SafeParcelReader.readBoolean(parcel, readInt);
                            break;
                        case 3:
                            flag3 = SafeParcelReader.readBoolean(parcel, readInt);
                            break;
                        case 4:
                            ints4 = SafeParcelReader.createIntArray(parcel, readInt);
                            break;
                        case 5:
                            value5 = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 6:
                            ints6 = SafeParcelReader.createIntArray(parcel, readInt);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new ParcelableRequest(config, flag2, flag3, ints4, value5, ints6);
            }
            // Tag 7 reads the layout that writeRequest produces. Field 9 has no case, so it falls
            // to the default skip, like any unknown id.
            case 7: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                int version = 0;
                int serviceId = 0;
                int clientVersion = 0;
                String callingPackage = null;
                IBinder binder = null;
                // Scopes, extras and both descriptor arrays start from non-null defaults. If the
                // field is absent, for example because the writer omitted a null, the object gets
                // the default and not null.
                Scope[] scopes = GetServiceRequest.DEFAULT_SCOPES;
                Bundle extras = new Bundle();
                Account account = null;
                Descriptor[] defaultDescriptors = GetServiceRequest.DEFAULT_DESCRIPTORS;
                // apiDescriptors takes the default array before field 10 can be read, so reading
                // field 10 does not change it. Without field 11 it stays the shared default.
                Descriptor[] apiDescriptors = defaultDescriptors;
                boolean supportsConnectionInfo = false;
                int requestId = 0;
                boolean attributed = false;
                String attributionTag = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 1:
                            version = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 2:
                            serviceId = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 3:
                            clientVersion = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 4:
                            callingPackage = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 5:
                            // The binder is read as a strong binder reference, which is why field
                            // 5 pairs with writeIBinder in writeRequest.
                            binder = SafeParcelReader.readIBinder(parcel, readInt);
                            break;
                        case 6:
                            scopes = (Scope[]) SafeParcelReader.createTypedArray(parcel, readInt, Scope.CREATOR);
                            break;
                        case 7:
                            extras = SafeParcelReader.createBundle(parcel, readInt);
                            break;
                        case 8:
                            account = (Account) SafeParcelReader.createParcelable(parcel, readInt, Account.CREATOR);
                            break;
                        case 10:
                            defaultDescriptors = (Descriptor[]) SafeParcelReader.createTypedArray(parcel, readInt, Descriptor.CREATOR);
                            break;
                        case 11:
                            apiDescriptors = (Descriptor[]) SafeParcelReader.createTypedArray(parcel, readInt, Descriptor.CREATOR);
                            break;
                        case 12:
                            supportsConnectionInfo = SafeParcelReader.readBoolean(parcel, readInt);
                            break;
                        case 13:
                            requestId = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 14:
                            attributed = SafeParcelReader.readBoolean(parcel, readInt);
                            break;
                        case 15:
                            attributionTag = SafeParcelReader.createString(parcel, readInt);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // The argument order follows the field ids 1 to 8 and then 10 to 15, the same
                // order writeRequest writes them.
                return new GetServiceRequest(version, serviceId, clientVersion, callingPackage, binder, scopes, extras, account, defaultDescriptors, apiDescriptors, supportsConnectionInfo, requestId, attributed, attributionTag);
            }
            // Tag 8 builds a Checkpoint from a string, a long and an int held in the shared
            // locals. The constructor takes the long first even though it is field 2.
            case 8: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c == 1) {
                        textField = SafeParcelReader.createString(parcel, readInt);
                    } else if (c == 2) {
                        longField = SafeParcelReader.readLong(parcel, readInt);
                    } else if (c != 3) {
                        SafeParcelReader.skipUnknownField(parcel, readInt);
                    } else {
                        intField = SafeParcelReader.readInt(parcel, readInt);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new Checkpoint(longField, textField, intField);
            }
            // Tag 9 builds a StateBlock from seven fields. The longs and the int default to 0, and
            // the others to null.
            case 9: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                long value1 = 0;
                long value6 = 0;
                byte[] bytes2 = null;
                Bundle extras = null;
                String text3 = null;
                String text7 = null;
                int value5 = 0;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 1:
                            value1 = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        case 2:
                            bytes2 = SafeParcelReader.createByteArray(parcel, readInt);
                            break;
                        case 3:
                            text3 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 4:
                            extras = SafeParcelReader.createBundle(parcel, readInt);
                            break;
                        case 5:
                            value5 = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 6:
                            value6 = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        case 7:
                            text7 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new StateBlock(value1, bytes2, text3, extras, value5, value6, text7);
            }
            // Tag 10 builds an IntList from field 1, which holds a count followed by that many
            // ints. If field 1 is absent the list is null.
            case 10: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                // An empty list field resets the result to null and reading goes on.
                readLoop:
                while (true) {
                    ArrayList values = null;
                    while (parcel.dataPosition() < end) {
                        int readInt = parcel.readInt();
                        if ((char) readInt != 1) {
                            SafeParcelReader.skipUnknownField(parcel, readInt);
                        } else {
                            // Size is the payload length in bytes from the field header, and
                            // dataPosition marks where the payload starts.
                            int size = SafeParcelReader.readSize(parcel, readInt);
                            int dataPosition = parcel.dataPosition();
                            // A size of 0 means no payload follows, so jumping back resets values
                            // and resumes reading at the next header.
                            if (size == 0) {
                                continue readLoop;
                            }
                            ArrayList<Object> arrayList = new ArrayList<>();
                            // Worked case: a size of 12 holding count 2 and then the ints 5 and 7
                            // gives the list [5, 7], consuming exactly 12 bytes.
                            int count = parcel.readInt();
                            for (int index = 0; index < count; index++) {
                                arrayList.add(Integer.valueOf(parcel.readInt()));
                            }
                            // Moving to start plus size skips any bytes the declared size covers
                            // beyond the ints that were read. If the count reads fewer bytes than
                            // the size, the rest is ignored.
                            parcel.setDataPosition(dataPosition + size);
                            values = arrayList;
                        }
                    }
                    SafeParcelReader.ensureAtEnd(parcel, end);
                    return new IntList(values);
                }
            }
            // Tag 11 builds a StateList whose field 1 is a list of StateBlock elements, each
            // parsed by the tag 9 creator.
            case 11: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((char) readInt != 1) {
                        SafeParcelReader.skipUnknownField(parcel, readInt);
                    } else {
                        list = SafeParcelReader.createTypedList(parcel, readInt, StateBlock.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new StateList(list);
            }
            // Tag 12 reads the layout writeRecord produces. The three boxed fields stay null
            // unless they are present with a non-zero size.
            case 12: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String text2 = null;
                Long boxedLong = null;
                Float boxedFloat = null;
                String text6 = null;
                String text7 = null;
                Double boxedDouble = null;
                int value1 = 0;
                long value3 = 0;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 1:
                            value1 = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 2:
                            text2 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 3:
                            value3 = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        case 4:
                            // A declared size of 0 is treated as an explicit null, which a writer
                            // produces when it writes a null marker.
                            int longSize = SafeParcelReader.readSize(parcel, readInt);
                            if (longSize == 0) {
                                boxedLong = null;
                                break;
                            } else {
                                // A non-zero size must match the type width before reading: 8
                                // bytes for the long and the double, 4 for the float.
                                ParcelReader.requireSize(parcel, longSize, 8);
                                boxedLong = Long.valueOf(parcel.readLong());
                                break;
                            }
                        case 5:
                            int floatSize = SafeParcelReader.readSize(parcel, readInt);
                            if (floatSize == 0) {
                                boxedFloat = null;
                                break;
                            } else {
                                ParcelReader.requireSize(parcel, floatSize, 4);
                                boxedFloat = Float.valueOf(parcel.readFloat());
                                break;
                            }
                        case 6:
                            text6 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 7:
                            text7 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 8:
                            int doubleSize = SafeParcelReader.readSize(parcel, readInt);
                            if (doubleSize == 0) {
                                boxedDouble = null;
                                break;
                            } else {
                                ParcelReader.requireSize(parcel, doubleSize, 8);
                                boxedDouble = Double.valueOf(parcel.readDouble());
                                break;
                            }
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // The arguments follow field id order 1 to 8. The float from field 5 is always
                // null when the data came from writeRecord.
                return new ExtraInfo(value1, text2, value3, boxedLong, boxedFloat, text6, text7, boxedDouble);
            }
            // Tag 13 builds an ExtendedRecord from up to 32 fields. Ids 13, 17, 19, 20, 24 and 33
            // have no case and are skipped.
            case 13: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                // Four strings default to empty rather than null, so a missing field 25, 26, 31 or
                // 36 still yields a non-null value.
                String text25 = "";
                String text26 = "";
                String text31 = "";
                String text36 = "";
                // Unlike the other ints here, field 30 defaults to 100 when absent.
                int value30 = 100;
                // Field 11 defaults to the smallest int value widened to a long, not to 0.
                long value11 = -2147483648L;
                long value6 = 0;
                long value7 = 0;
                long value14 = 0;
                long value22 = 0;
                long value29 = 0;
                long value34 = 0;
                long value37 = 0;
                long value39 = 0;
                String text2 = null;
                String text3 = null;
                String text4 = null;
                String text5 = null;
                String text8 = null;
                String text12 = null;
                ArrayList<String> texts23 = null;
                String text27 = null;
                String text35 = null;
                int value15 = 0;
                // Fields 9 and 16 default to true when absent, while the other booleans default to
                // false.
                boolean flag9 = true;
                boolean flag16 = true;
                boolean flag10 = false;
                boolean flag18 = false;
                boolean flag28 = false;
                int value32 = 0;
                int value38 = 0;
                Boolean flag21 = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch ((char) readInt) {
                        case 2:
                            text2 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 3:
                            text3 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 4:
                            text4 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 5:
                            text5 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 6:
                            value6 = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        case 7:
                            value7 = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        case 8:
                            text8 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 9:
                            flag9 = SafeParcelReader.readBoolean(parcel, readInt);
                            break;
                        case 10:
                            flag10 = SafeParcelReader.readBoolean(parcel, readInt);
                            break;
                        case 11:
                            value11 = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        case 12:
                            text12 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 14:
                            value14 = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        case 15:
                            value15 = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 16:
                            flag16 = SafeParcelReader.readBoolean(parcel, readInt);
                            break;
                        case 18:
                            flag18 = SafeParcelReader.readBoolean(parcel, readInt);
                            break;
                        case 21:
                            // Field 21 is a nullable boolean: size 0 gives null, and otherwise it
                            // is a four-byte int where any non-zero value means true.
                            int flagSize = SafeParcelReader.readSize(parcel, readInt);
                            if (flagSize == 0) {
                                flag21 = null;
                                break;
                            } else {
                                ParcelReader.requireSize(parcel, flagSize, 4);
                                flag21 = Boolean.valueOf(parcel.readInt() != 0);
                                break;
                            }
                        case 22:
                            value22 = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        case 23:
                            // Field 23 is read with Parcel.createStringArrayList and not through
                            // SafeParcelReader, so its start offset is saved first.
                            int listSize = SafeParcelReader.readSize(parcel, readInt);
                            int dataPosition = parcel.dataPosition();
                            if (listSize == 0) {
                                texts23 = null;
                                break;
                            } else {
                                // After reading the list, the position is set to start plus the
                                // declared size, so the next header is found even if the list used
                                // fewer bytes. A size of 0 gives a null list.
                                texts23 = parcel.createStringArrayList();
                                parcel.setDataPosition(dataPosition + listSize);
                                break;
                            }
                        case 25:
                            text25 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 26:
                            text26 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 27:
                            text27 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 28:
                            flag28 = SafeParcelReader.readBoolean(parcel, readInt);
                            break;
                        case 29:
                            value29 = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        case 30:
                            value30 = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 31:
                            text31 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 32:
                            value32 = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 34:
                            value34 = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        case 35:
                            text35 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 36:
                            text36 = SafeParcelReader.createString(parcel, readInt);
                            break;
                        case 37:
                            value37 = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        case 38:
                            value38 = SafeParcelReader.readInt(parcel, readInt);
                            break;
                        case 39:
                            value39 = SafeParcelReader.readLong(parcel, readInt);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(parcel, readInt);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                // The arguments follow ascending field id order, matching the declaration order
                // above.
                return new ExtendedRecord(text2, text3, text4, text5, value6, value7, text8, flag9, flag10, value11, text12, value14, value15, flag16, flag18, flag21, value22, texts23, text25, text26, text27, flag28, value29, value30, text31, value32, value34, text35, text36, value37, value38, value39);
            }
            // Every tag outside 0 to 13 lands here and builds a SimpleRecord from five fields.
            default: {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                String text2 = null;
                boolean flag1 = false;
                int value3 = 0;
                int value4 = 0;
                // Field 5 defaults to -1 when absent, while the two ints default to 0 and the
                // boolean to false.
                long value5 = -1;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    char c = (char) readInt;
                    if (c == 1) {
                        flag1 = SafeParcelReader.readBoolean(parcel, readInt);
                    } else if (c == 2) {
                        text2 = SafeParcelReader.createString(parcel, readInt);
                    } else if (c == 3) {
                        value3 = SafeParcelReader.readInt(parcel, readInt);
                    } else if (c == 4) {
                        value4 = SafeParcelReader.readInt(parcel, readInt);
                    } else if (c != 5) {
                        SafeParcelReader.skipUnknownField(parcel, readInt);
                    } else {
                        value5 = SafeParcelReader.readLong(parcel, readInt);
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end);
                return new SimpleRecord(flag1, text2, value3, value4, value5);
            }
        }
    }

    /**
     * Returns a typed array of the requested length for the same tag mapping as createFromParcel,
     * so arrays and elements always agree in type.
     */
    @Override
    public final Object[] newArray(int size) {
        switch (type) {
            case 0:
                return new RawBlobs[size];
            case 1:
                return new ItemEntry[size];
            case 2:
                return new FlagOverride[size];
            case 3:
                return new FlagOverrides[size];
            case 4:
                return new IntPair[size];
            case 5:
                return new ResultPayload[size];
            case 6:
                return new ParcelableRequest[size];
            case 7:
                return new GetServiceRequest[size];
            case 8:
                return new Checkpoint[size];
            case 9:
                return new StateBlock[size];
            case 10:
                return new IntList[size];
            case 11:
                return new StateList[size];
            case 12:
                return new ExtraInfo[size];
            case 13:
                return new ExtendedRecord[size];
            // Mirrors the default branch of createFromParcel: any tag above 13 gives SimpleRecord
            // arrays.
            default:
                return new SimpleRecord[size];
        }
    }
}
