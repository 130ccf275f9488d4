/*
 * Builds objects from Android Parcels for many different classes, with the constructor's byte
 * choosing which class every later call builds. createFromParcel and newArray switch on that byte
 * in matching cases, so a given instance both reads one object layout and allocates arrays of the
 * same class. Lower type values read plain positional fields or hand the parcel to another class's
 * constructor or creator, while the higher ones parse SafeParcel object blocks. Each block gives
 * its end offset, a loop dispatches tagged fields by id, and unknown ids are skipped. writeFields
 * writes a ParcelableEvent in the tagged layout that the ParcelableEvent branch of
 * createFromParcel reads back.
 */
package unnamed;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/**
 * Holds no state besides the final type, so one instance behaves the same on every call and can be
 * shared by every reader of its class.
 */
public final class ParcelCreator implements Parcelable.Creator {
	// Selects which parcelable class this creator builds
	public final byte type;
	
	/**
	 * Reads one object whose layout depends on type. Except for types 0 to 6, each branch reads a
	 * block that validateObjectHeader opens and ensureAtEnd closes. Each field
	 * inside that block is tagged with an id, so the fields may come in any order.
	 */
	@Override
	public final Object createFromParcel(Parcel parcel) {
		byte type = this.type;
		
		// Any byte not listed below, including negative values, falls to the default branch and
		// yields a ByteHolder; newArray uses the same mapping.
		switch (type) {
			case 0: {
				// Throws NullPointerException here when parcel is null, before any byte is
				// consumed.
				parcel.getClass();
				// The result code comes before the intent presence flag, so these two reads must
				// stay in this order to match the writer.
				int code = parcel.readInt();
				Intent intent = null;
				// Any nonzero flag means an Intent follows; zero leaves intent null and consumes
				// nothing more, so a null intent reads back as null.
				if (parcel.readInt() != 0) {
					intent = Intent.CREATOR.createFromParcel(parcel);
				}
				
				// Argument order here is intent then code, the reverse of the order they were
				// read.
				IntentResult result = new IntentResult(intent, code);
				return result;
			}
			case 1: {
				// The constructor receives the parcel and reads from its current position, so this
				// call must run exactly where a ParcelPair was written.
				ParcelPair result = new ParcelPair(parcel);
				return result;
			}
			case 2: {
				ParcelTriple result = new ParcelTriple(parcel);
				return result;
			}
			case 3: {
				// These fields are untagged: the name string comes first, then the int, and
				// swapping the reads would misparse both.
				ListItem result = new ListItem();
				result.name = parcel.readString();
				result.value = parcel.readInt();
				return result;
			}
			case 4: {
				ResultList result = new ResultList();
				result.label=null;
				result.extraKeys=new ArrayList();
				result.triples=new ArrayList();
				
				// Every read in this branch is positional with no ids or sizes, so the order must
				// match the writer field for field; one misplaced read shifts every later field.
				result.primaryKeys = parcel.createStringArrayList();
				result.secondaryKeys = parcel.createStringArrayList();
				// createTypedArray reads a length, then a presence flag and an element for each
				// slot using ParcelPair's creator; a length of -1 yields null, as it does for the
				// string lists.
				result.pairs = parcel.createTypedArray(ParcelPair.CREATOR);
				result.index = parcel.readInt();
				result.label = parcel.readString();
				result.extraKeys = parcel.createStringArrayList();
				result.triples = parcel.createTypedArrayList(ParcelTriple.CREATOR);
				result.items = parcel.createTypedArrayList(ListItem.CREATOR);
				
				return result;
			}
			case 5: {
				ParcelStore result = new ParcelStore(parcel);
				return result;
			}
			case 6: {
				// Delegates wholly to the androidx ParcelImpl creator, so this branch reads
				// whatever layout ParcelImpl defines.
				return ParcelImpl.CREATOR.createFromParcel(parcel);
			}
			case 7: {
				// These defaults remain when the matching field id never appears in the block.
				int count = 0;
				ArrayList options = null;
				int header;
				// validateObjectHeader reads the object header and returns the absolute position
				// just past the block, that is the start plus the size stored in the header; it
				// throws SafeParcelReader.ParseException on a bad header or a block that runs past
				// the data.
				int end = SafeParcelReader.validateObjectHeader(parcel);
				while (parcel.dataPosition() < end) {
					// Each field starts with an int header whose low 16 bits are the field id and
					// whose high bits carry the payload size, or mark that a separate size int
					// follows.
					header = parcel.readInt();
					// The char cast keeps only the low 16 bits, the id: a header of 0x00040001
					// gives id 1 with a 4-byte payload, which is what the int read below expects.
					switch ((char) header) {
						case 1: {
							// readInt expects a 4-byte payload and throws ParseException on any
							// other size.
							count = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 2: {
							// createTypedList reads the list with the ConfigOptions creator and
							// leaves the position at the field end; a zero-size field yields null.
							options = SafeParcelReader.createTypedList(parcel, header, ConfigOptions.CREATOR);
							break;
						}
						default: {
							// skipUnknownField moves past the payload using the size from the
							// header, so ids this code does not handle, such as fields from a
							// newer writer, are passed over instead of derailing the loop.
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				// ensureAtEnd throws ParseException unless reading landed exactly on end, which
				// catches a field whose declared size disagrees with what was consumed.
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				// A missing id 1 leaves count at 0 and a missing id 2 leaves options null.
				IdList result = new IdList(count, options);
				return result;
			}
			case 8: {
				Intent intent = null;
				int first = 0;
				int second = 0;
				int header;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				while (parcel.dataPosition() < end) {
					header = parcel.readInt();
					switch ((char) header) {
						case 1: {
							first = SafeParcelReader.readInt(parcel, header);
							// continue acts the same as break here: control returns to the while
							// test, so the next header is read only while the position is below
							// end.
							continue;
						}
						case 2: {
							second = SafeParcelReader.readInt(parcel, header);
							continue;
						}
						case 3: {
							intent = (Intent) SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
							continue;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							continue;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				// Ids 1, 2 and 3 map to the first, second and third constructor arguments.
				IntentEntry result = new IntentEntry(first, second, intent);
				return result;
			}
			case 9: {
					int header;
					int end = SafeParcelReader.validateObjectHeader(parcel);
					
					int versionCode = 0;
					String id = null;
					String idToken = null;
					String email = null;
					String displayName = null;
					Uri photoUrl = null;
					String serverAuthCode = null;
					long expirationTime = 0L;
					String obfuscatedId = null;
					ArrayList scopes = null;
					String givenName = null;
					String familyName = null;
					// The twelve ids map one to one onto the twelve constructor arguments below,
					// in the same order; an id repeated in the block is read twice and the later
					// value wins.
					while (parcel.dataPosition() < end) {
						header = parcel.readInt();
						switch ((char) header) {
							case 1: {
								versionCode = SafeParcelReader.readInt(parcel, header);
							break;
							}
							case 2: {
								id = SafeParcelReader.createString(parcel, header);
							break;
							}
							case 3: {
								idToken = SafeParcelReader.createString(parcel, header);
							break;
							}
							case 4: {
								email = SafeParcelReader.createString(parcel, header);
							break;
							}
							case 5: {
								displayName = SafeParcelReader.createString(parcel, header);
							break;
							}
							case 6: {
								// createParcelable reads a nested parcelable with the given
								// creator and returns null when the field size is zero.
								photoUrl = (Uri) SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
							break;
							}
							case 7: {
								serverAuthCode = SafeParcelReader.createString(parcel, header);
							break;
							}
							case 8: {
								// readLong expects an 8-byte payload; expirationTime stays 0 when
								// id 8 is absent.
								expirationTime = SafeParcelReader.readLong(parcel, header);
							break;
							}
							case 9: {
								obfuscatedId = SafeParcelReader.createString(parcel, header);
							break;
							}
							case 10: {
								scopes = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR);
							break;
							}
							case 11: {
								givenName = SafeParcelReader.createString(parcel, header);
							break;
							}
							case 12: {
								familyName = SafeParcelReader.createString(parcel, header);
							break;
							}
							default: {
								// As the last label, the missing break changes nothing.
								SafeParcelReader.skipUnknownField(parcel, header);
							}
						}
					}
					SafeParcelReader.ensureAtEnd(parcel, end);
				
					GoogleSignInAccount result = new GoogleSignInAccount(versionCode, id, idToken, email, displayName, photoUrl, serverAuthCode, expirationTime, obfuscatedId, scopes, givenName, familyName);
					return result;
				}
			case 10: {
				String text = null;
				ArrayList<String> strings = null;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				int header;
				while (parcel.dataPosition() < end) {
					header = parcel.readInt();
					switch ((char) header) {
						case 1: {
							// readSize returns the payload size, reading the extra size int when
							// the header's high bits call for it, and leaves the position at the
							// payload start.
							int size = SafeParcelReader.readSize(parcel, header);
							int position = parcel.dataPosition();
							// A size of zero marks a null list; no payload bytes follow, so
							// nothing needs skipping.
							if (size == 0) {
								strings = null;
								break;
							}
							strings = parcel.createStringArrayList();
							// Jumping to position plus size, rather than relying on how far
							// createStringArrayList advanced, keeps the loop on the next header:
							// with size 24 at position 100, the next read starts at 124.
							parcel.setDataPosition(position + size);
							break;
						}
						case 2: {
							text = SafeParcelReader.createString(parcel, header);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				StringListHolder result = new StringListHolder(text, strings);
				return result;
			}
			case 11: {
				ErrorDetail error = null;
				ResolveResult resolveResult = null;
				int version = 0;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				int header;
				while (parcel.dataPosition() < end) {
					header = parcel.readInt();
					switch ((char) header) {
						case 1: {
							version = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 2: {
							// A nested object carries its own header and is read whole by the
							// given creator; a zero-size field leaves the value null.
							error = (ErrorDetail) SafeParcelReader.createParcelable(parcel, header, ErrorDetail.CREATOR);
							break;
						}
						case 3: {
							resolveResult = (ResolveResult) SafeParcelReader.createParcelable(parcel, header, ResolveResult.CREATOR);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				ConnectionRequest result = new ConnectionRequest(version, error, resolveResult);
				return result;
			}
			case 12: {
				long firstTime = 0L;
				String firstText = null;
				long secondTime = 0L;
				String secondText = null;
				int second = 0;
				int third = 0;
				int fourth = 0;
				int first = 0;
				// last defaults to -1 rather than 0, so an absent id 9 can be told apart from a
				// written 0.
				int last = -1;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				int header;
				while (parcel.dataPosition() < end) {
					header = parcel.readInt();
					switch ((char) header) {
						case 1: {
							// Ids 1 to 9 fill the constructor arguments in id order, from first
							// through last.
							first = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 2: {
							second = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 3: {
							third = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 4: {
							firstTime = SafeParcelReader.readLong(parcel, header);
							break;
						}
						case 5: {
							secondTime = SafeParcelReader.readLong(parcel, header);
							break;
						}
						case 6: {
							firstText = SafeParcelReader.createString(parcel, header);
							break;
						}
						case 7: {
							secondText = SafeParcelReader.createString(parcel, header);
							break;
						}
						case 8: {
							fourth = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 9: {
							last = SafeParcelReader.readInt(parcel, header);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				ConfigOptions result = new ConfigOptions(first, second, third, firstTime, secondTime, firstText, secondText, fourth, last);
				return result;
			}
			case 13: {
				GoogleSignInAccount signInAccount = null;
				Account account = null;
				int version = 0;
				int mode = 0;
				int header;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				while (parcel.dataPosition() < end) {
					header = parcel.readInt();
					switch ((char) header) {
						case 1: {
							version = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 2: {
							account = (Account) SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
							break;
						}
						case 3: {
							mode = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 4: {
							signInAccount = (GoogleSignInAccount) SafeParcelReader.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				AccountRequest result = new AccountRequest(version, account, mode, signInAccount);
				return result;
			}
			case 14: {
				IBinder binder = null;
				boolean secondFlag = false;
				boolean firstFlag = false;
				ErrorDetail error = null;
				int version = 0;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				while (parcel.dataPosition() < end) {
					int header = parcel.readInt();
					switch ((char) header) {
						case 1: {
							version = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 2: {
							// readIBinder reads a binder reference from the payload and returns
							// null for a zero-size field.
							binder = SafeParcelReader.readIBinder(parcel, header);
							break;
						}
						case 3: {
							error = (ErrorDetail) SafeParcelReader.createParcelable(parcel, header, ErrorDetail.CREATOR);
							break;
						}
						case 4: {
							// readBoolean reads a 4-byte int payload and treats any nonzero value
							// as true.
							firstFlag = SafeParcelReader.readBoolean(parcel, header);
							break;
						}
						case 5: {
							secondFlag = SafeParcelReader.readBoolean(parcel, header);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				ResolveResult result = new ResolveResult(version, binder, error, firstFlag, secondFlag);
				return result;
			}
			case 15: {
				int code = 0;
				// extra is boxed so that an absent or zero-size field 5 can be told apart from a
				// written 0.
				Integer extra = null;
				PendingIntent pendingIntent = null;
				String message = null;
				int version = 0;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				while (parcel.dataPosition() < end) {
					int header = parcel.readInt();
					
					switch ((char) header) {
						case 1: {
							version = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 2: {
							code = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 3: {
							pendingIntent = (PendingIntent) SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
							break;
						}
						case 4: {
							message = SafeParcelReader.createString(parcel, header);
							break;
						}
						case 5: {
							int size = SafeParcelReader.readSize(parcel, header);
							// A zero size means the writer stored null, which leaves extra null.
							if (size == 0) {
								extra = null;
								break;
							}
							// Passes the field size together with 4, the byte width of an int,
							// before the int is taken from the payload.
							ParcelReader.requireSize(parcel, size, 4);
							// The int is autoboxed into extra.
							extra = parcel.readInt();
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				ErrorDetail result = new ErrorDetail(version, code, pendingIntent, message, extra);
				return result;
			}
			case 16: {
				int end = SafeParcelReader.validateObjectHeader(parcel);
				long start = 0L;
				int count = 0;
				long finish = 0L;
				while (parcel.dataPosition() < end) {
					int header = parcel.readInt();
					switch ((char) header) {
						case 1: {
							start = SafeParcelReader.readLong(parcel, header);
							break;
						}
						case 2: {
							count = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 3: {
							finish = SafeParcelReader.readLong(parcel, header);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				// Ids 1, 2 and 3 become start, count and finish in that order.
				TimeRange result = new TimeRange(start, count, finish);
				return result;
			}
			case 17: {
				int end = SafeParcelReader.validateObjectHeader(parcel);
				
				int version = 0;
				int first = 0;
				boolean secondFlag = false;
				boolean firstFlag = false;
				int second = 0;
				while (parcel.dataPosition() < end) {
					int header = parcel.readInt();
					switch ((char) header) {
						case 1: {
							// Ids 1 to 5 map to version, firstFlag, secondFlag, first and second,
							// the constructor's argument order.
							version = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 2: {
							firstFlag = SafeParcelReader.readBoolean(parcel, header);
							break;
						}
						case 3: {
							secondFlag = SafeParcelReader.readBoolean(parcel, header);
							break;
						}
						case 4: {
							first = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 5: {
							second = SafeParcelReader.readInt(parcel, header);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				ConfigRecord result = new ConfigRecord(version, firstFlag, secondFlag, first, second);
				return result;
			}
			case 18: {
				long firstTime = 0L;
				String firstText = null;
				String secondText = null;
				long secondTime = 0L;
				boolean flag = false;
				String thirdText = null;
				ExtraInfo extraInfo = null;
				long thirdTime = 0L;
				ParcelableEvent firstEvent = null;
				ParcelableEvent secondEvent = null;
				ParcelableEvent thirdEvent = null;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				while (parcel.dataPosition() < end) {
					int header = parcel.readInt();
					switch ((char) header) {
						// No id 1 is handled in this branch; a field with id 1 falls to the
						// default branch and is skipped.
						case 2: {
							firstText = SafeParcelReader.createString(parcel, header);
							break;
						}
						case 3: {
							secondText = SafeParcelReader.createString(parcel, header);
							break;
						}
						case 4: {
							extraInfo = (ExtraInfo) SafeParcelReader.createParcelable(parcel, header, ExtraInfo.CREATOR);
							break;
						}
						case 5: {
							firstTime = SafeParcelReader.readLong(parcel, header);
							break;
						}
						case 6: {
							flag = SafeParcelReader.readBoolean(parcel, header);
							break;
						}
						case 7: {
							thirdText = SafeParcelReader.createString(parcel, header);
							break;
						}
						case 8: {
							// Ids 8, 10 and 12 each hold a nested ParcelableEvent with its own
							// object header, interleaved with the times at ids 9 and 11.
							firstEvent = (ParcelableEvent) SafeParcelReader.createParcelable(parcel, header, ParcelableEvent.CREATOR);
							break;
						}
						case 9: {
							secondTime = SafeParcelReader.readLong(parcel, header);
							break;
						}
						case 10 : {
							secondEvent = (ParcelableEvent) SafeParcelReader.createParcelable(parcel, header, ParcelableEvent.CREATOR);
							break;
						}
						case 11 : {
							thirdTime = SafeParcelReader.readLong(parcel, header);
							break;
						}
						case 12 : {
							thirdEvent = (ParcelableEvent) SafeParcelReader.createParcelable(parcel, header, ParcelableEvent.CREATOR);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				// The constructor arguments follow ascending id order from 2 to 12.
				SessionDetails result = new SessionDetails(firstText, secondText, extraInfo, firstTime, flag, thirdText, firstEvent, secondTime, secondEvent, thirdTime, thirdEvent);
				return result;
			}
			case 19: {
				Bundle bundle = null;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				int header;
				while (parcel.dataPosition() < end) {
					header = parcel.readInt();
					switch ((char) header) {
						case 1 : {
							// createBundle reads the Bundle from the payload and moves to the
							// field end; a zero-size field yields null.
							bundle = SafeParcelReader.createBundle(parcel, header);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				BundleHolder result = new BundleHolder(bundle);
				return result;
			}
			case 20: {
				// time defaults to -1, so an absent id 3 differs from a written 0.
				long time = -1L;
				String name = null;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				int version = 0;
				boolean flag = false;
				while (parcel.dataPosition() < end) {
					int header = parcel.readInt();
					
					switch ((char) header) {
						case 1 : {
							name = SafeParcelReader.createString(parcel, header);
							continue;
						}
						case 2 : {
							version = SafeParcelReader.readInt(parcel, header);
							continue;
						}
						case 3 : {
							time = SafeParcelReader.readLong(parcel, header);
							continue;
						}
						case 4 : {
							flag = SafeParcelReader.readBoolean(parcel, header);
							continue;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				Descriptor result = new Descriptor(name, version, time, flag);
				return result;
			}
			case 21: {
				Bundle bundle = null;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				int header;
				while (parcel.dataPosition() < end) {
					header = parcel.readInt();
					switch ((char) header) {
						// Unlike the BundleHolder branch, the bundle sits at id 2 here, so a field
						// with id 1 is skipped.
						case 2 : {
							bundle = SafeParcelReader.createBundle(parcel, header);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				BundleWrapper result = new BundleWrapper(bundle);
				return result;
			}
			case 22 : {
				long startTime = 0L;
				String name = null;
				BundleWrapper params = null;
				String origin = null;
				long endTime = 0L;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				int header;
				while (parcel.dataPosition() < end) {
					header = parcel.readInt();
					
					switch ((char) header) {
						// Ids 2 to 6 are the ones writeFields emits, in the same order, so what
						// writeFields writes this branch reads back; id 1 is not used.
						case 2: {
							name = SafeParcelReader.createString(parcel, header);
							continue;
						}
						case 3: {
							params = (BundleWrapper) SafeParcelReader.createParcelable(parcel, header, BundleWrapper.CREATOR);
							continue;
						}
						case 4: {
							origin = SafeParcelReader.createString(parcel, header);
							continue;
						}
						case 5: {
							startTime = SafeParcelReader.readLong(parcel, header);
							continue;
						}
						case 6: {
							endTime = SafeParcelReader.readLong(parcel, header);
							continue;
						}
						
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				ParcelableEvent result = new ParcelableEvent(name, params, origin, startTime, endTime);
				return result;
			}
			case 23: {
				String scopeUri = null;
				int version = 0;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				
				int header;
				while (parcel.dataPosition() < end) {
					header = parcel.readInt();
					
					switch ((char) header) {
						case 1: {
							version = SafeParcelReader.readInt(parcel, header);
							continue;
						}
						
						case 2: {
							scopeUri = SafeParcelReader.createString(parcel, header);
							continue;
						}
						
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				// The Scope is built from the URI string alone.
				Scope result = new Scope(scopeUri);
				return result;
			}
			case 24: {
				long firstTime = 0L;
				long secondTime = 0L;
				Bundle bundle = null;
				String text = null;
				boolean flag = false;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				
				while (parcel.dataPosition() < end) {
					int header = parcel.readInt();
					switch ((char) header) {
						// Only ids 1, 2, 3, 7 and 8 are read; ids 4 to 6 and any other id are
						// skipped.
						case 1: {
							firstTime = SafeParcelReader.readLong(parcel, header);
							break;
						}
						case 2: {
							secondTime = SafeParcelReader.readLong(parcel, header);
							break;
						}
						case 3: {
							flag = SafeParcelReader.readBoolean(parcel, header);
							break;
						}
						case 7: {
							bundle = SafeParcelReader.createBundle(parcel, header);
							break;
						}
						case 8: {
							text = SafeParcelReader.createString(parcel, header);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				// The arguments follow id order: 1, 2, 3, 7, then 8.
				ClockInfo result = new ClockInfo(firstTime, secondTime, flag, bundle, text);
				return result;
			}
			case 25: {
				String text = null;
				int version = 0;
				Intent intent = null;
				int header;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				while (parcel.dataPosition() < end) {
					header = parcel.readInt();
					
					switch ((char) header) {
						case 1 : {
							version = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 2 : {
							text = SafeParcelReader.createString(parcel, header);
							break;
						}
						case 3 : {
							intent = (Intent) SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				IntentData result = new IntentData(version, text, intent);
				return result;
			}
			case 26: {
				ErrorDetail error = null;
				PendingIntent pendingIntent = null;
				String message = null;
				int code = 0;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				
				while (parcel.dataPosition() < end) {
					int header = parcel.readInt();
					
					switch ((char) header) {
						case 1: {
							code = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 2: {
							message = SafeParcelReader.createString(parcel, header);
							break;
						}
						case 3: {
							pendingIntent = (PendingIntent) SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
							break;
						}
						case 4: {
							error = (ErrorDetail) SafeParcelReader.createParcelable(parcel, header, ErrorDetail.CREATOR);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				
				SafeParcelReader.ensureAtEnd(parcel, end);
				// Status takes a connection result only through a non-public constructor, so error is not kept.
				Status result = new Status(code, message, pendingIntent);
				return result;
			}
			case 27: {
				String[] strings = null;
				ItemEntry[] entries = null;
				int version = 0;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				
				while (parcel.dataPosition() < end) {
					int header = parcel.readInt();
					
					switch ((char) header) {
						// Field ids here start at 2; a field with id 1 is skipped.
						case 2 : {
							version = SafeParcelReader.readInt(parcel, header);
							break;
						}
						case 3 : {
							entries = (ItemEntry[]) SafeParcelReader.createTypedArray(parcel, header, ItemEntry.CREATOR);
							break;
						}
						case 4 : {
							int size = SafeParcelReader.readSize(parcel, header);
							int position = parcel.dataPosition();
							if (size == 0) {
								strings = null;
								break;
							}
							strings = parcel.createStringArray();
							// As in the string-list branch, jumping to position plus size keeps
							// the loop aligned whatever createStringArray consumed.
							parcel.setDataPosition(position + size);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				ContentDetails result = new ContentDetails(version, entries, strings);
				return result;
			}
			case 28 : {
				ContentDetails[] details = null;
				boolean flag = false;
				String secondText = null;
				String firstText = null;
				byte[] data = null;
				long time = 0L;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				
				while (parcel.dataPosition() < end) {
					int header = parcel.readInt();
					
					switch ((char) header) {
						case 2: {
							firstText = SafeParcelReader.createString(parcel, header);
							break;
						}
						case 3: {
							secondText = SafeParcelReader.createString(parcel, header);
							break;
						}
						case 4: {
							// createTypedArray builds a ContentDetails array from the nested
							// elements using that class's creator; a zero-size field yields null.
							details = (ContentDetails[]) SafeParcelReader.createTypedArray(parcel, header, ContentDetails.CREATOR);
							break;
						}
						case 5: {
							flag = SafeParcelReader.readBoolean(parcel, header);
							break;
						}
						case 6: {
							// createByteArray reads a length-prefixed byte array; a zero-size
							// field yields null.
							data = SafeParcelReader.createByteArray(parcel, header);
							break;
						}
						case 7: {
							time = SafeParcelReader.readLong(parcel, header);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				
				// The arguments follow ids 2 to 7 in order.
				ObjectDetails result = new ObjectDetails(firstText, secondText, details, flag, data, time);
				return result;
			}
			// Reached for any type not listed above; only id 2 is read, and every other id is
			// skipped.
			default: {
				byte[] data = null;
				int end = SafeParcelReader.validateObjectHeader(parcel);
				while (parcel.dataPosition() < end) {
					int header = parcel.readInt();
					
					switch ((char) header) {
						case 2 : {
							data = SafeParcelReader.createByteArray(parcel, header);
							break;
						}
						default: {
							SafeParcelReader.skipUnknownField(parcel, header);
							break;
						}
					}
				}
				SafeParcelReader.ensureAtEnd(parcel, end);
				ByteHolder result = new ByteHolder(data);
				return result;
			}
		}
	}

	/**
	 * Any byte is accepted; the value is interpreted only by the two switches, so an unlisted
	 * value produces ByteHolder objects and arrays.
	 */
	public ParcelCreator(byte type) {
		this.type = type;
	}
	
	/**
	 * Must map each type to the same class as createFromParcel: Parcel.createTypedArray stores
	 * each created element in the array returned here, and an element of a different class would
	 * throw ArrayStoreException.
	 */
	@Override
	public final Object[] newArray(int size) {
		switch (this.type) {
			case 0: {
				IntentResult[] array = new IntentResult[size];
				return array;
			}
			case 1: {
				ParcelPair[] array = new ParcelPair[size];
				return array;
			}
			case 2: {
				ParcelTriple[] array = new ParcelTriple[size];
				return array;
			}
			case 3: {
				ListItem[] array = new ListItem[size];
				return array;
			}
			case 4: {
				ResultList[] array = new ResultList[size];
				return array;
			}
			case 5: {
				ParcelStore[] array = new ParcelStore[size];
				return array;
			}
			case 6: {
				ParcelImpl[] array = new ParcelImpl[size];
				return array;
			}
			case 7: {
				IdList[] array = new IdList[size];
				return array;
			}
			case 8: {
				IntentEntry[] array = new IntentEntry[size];
				return array;
			}
			case 9: {
				GoogleSignInAccount[] array = new GoogleSignInAccount[size];
				return array;
			}
			case 10: {
				StringListHolder[] array = new StringListHolder[size];
				return array;
			}
			case 11: {
				ConnectionRequest[] array = new ConnectionRequest[size];
				return array;
			}
			case 12: {
				ConfigOptions[] array = new ConfigOptions[size];
				return array;
			}
			case 13: {
				AccountRequest[] array = new AccountRequest[size];
				return array;
			}
			case 14: {
				ResolveResult[] array = new ResolveResult[size];
				return array;
			}
			case 15: {
				ErrorDetail[] array = new ErrorDetail[size];
				return array;
			}
			case 16: {
				TimeRange[] array = new TimeRange[size];
				return array;
			}
			case 17: {
				ConfigRecord[] array = new ConfigRecord[size];
				return array;
			}
			case 18: {
				SessionDetails[] array = new SessionDetails[size];
				return array;
			}
			case 19: {
				BundleHolder[] array = new BundleHolder[size];
				return array;
			}
			case 20: {
				Descriptor[] array = new Descriptor[size];
				return array;
			}
			case 21: {
				BundleWrapper[] array = new BundleWrapper[size];
				return array;
			}
			case 22: {
				ParcelableEvent[] array = new ParcelableEvent[size];
				return array;
			}
			case 23: {
				Scope[] array = new Scope[size];
				return array;
			}
			case 24: {
				ClockInfo[] array = new ClockInfo[size];
				return array;
			}
			case 25: {
				IntentData[] array = new IntentData[size];
				return array;
			}
			case 26: {
				Status[] array = new Status[size];
				return array;
			}
			case 27: {
				ContentDetails[] array = new ContentDetails[size];
				return array;
			}
			case 28: {
				ObjectDetails[] array = new ObjectDetails[size];
				return array;
			}
			default: {
				ByteHolder[] array = new ByteHolder[size];
				return array;
			}
		}
	}

	/**
	 * Writes a ParcelableEvent as one SafeParcel object block with ids 2 to 6, the layout the
	 * ParcelableEvent branch of createFromParcel reads back.
	 */
	public static void writeFields(ParcelableEvent event, Parcel parcel, int flags) {
		String name = event.name;
		// start marks where the header was written. finishObjectHeader needs it to close the block, so
		// every field must be written in between.
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		// With false as the last argument, a null string or parcelable writes nothing at all, so
		// the reader leaves that field at its default of null.
		SafeParcelWriter.writeString(parcel, 2, name, false);
		SafeParcelWriter.writeParcelable(parcel, 3, event.params, flags, false);
		SafeParcelWriter.writeString(parcel, 4, event.origin, false);
		long startTime = event.time;
		// The long fields are written by hand: the header call gets id 5 and 8, the byte width of
		// a long, and readLong on the reading side expects exactly that payload size.
		ParcelWriter.writeHeader(parcel, 5, 8);
		parcel.writeLong(startTime);
		// Field 6 carries secondTime, which the reader passes to the constructor as endTime.
		long endTime = event.secondTime;
		ParcelWriter.writeHeader(parcel, 6, 8);
		parcel.writeLong(endTime);
		// finishObjectHeader returns to start and writes the block's size there, then moves the
		// position back to the end of the data.
		SafeParcelWriter.finishObjectHeader(parcel, start);
	}
}
