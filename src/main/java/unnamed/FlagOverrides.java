/*
 * Holds a list of FlagOverride entries as a SafeParcelable. It compares and hashes by the list's
 * contents, prints each entry through its own appendTo, and serialises the list as field 2 inside
 * an object header. Reading back goes through CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

public final class FlagOverrides extends AbstractSafeParcelable {
   /**
    * Deserialisation is delegated to TypedParcelCreator, selected by the byte code 3.
    */
   public static final Parcelable.Creator<FlagOverrides> CREATOR = new TypedParcelCreator((byte) 3);

   public final List overrides;

   public FlagOverrides(ArrayList options) {
      this.overrides = options;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof FlagOverrides)) return false;
      FlagOverrides other = (FlagOverrides) o;
      return this.overrides.equals(other.overrides);
   }

   @Override
   public final int hashCode() {
      return this.overrides.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder sb = new StringBuilder("FlagOverrides(");
      boolean first = true;
      // Separators go only between entries, so an empty list prints "FlagOverrides()".
      for (FlagOverride option : (List<FlagOverride>) this.overrides) {
         if (!first) {
            sb.append(", ");
         }
         option.appendTo(sb);
         first = false;
      }
      sb.append(")");
      return sb.toString();
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      // beginObjectHeader and finishObjectHeader must bracket every field write so the header
      // records the payload length. Passing false means a null list writes no field at all.
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeTypedList(dest, 2, this.overrides, false);
      SafeParcelWriter.finishObjectHeader(dest, start);
   }
}
