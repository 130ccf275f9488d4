/*
 * Implements kotlin.Lazy without locking. Racing threads may each run the initializer, but a
 * compare-and-set keeps only the first result. After publication the initializer reference is
 * dropped, and toString reports the unset state without forcing evaluation.
 */
package unnamed;

import java.io.Serializable;
import kotlin.jvm.functions.Function0;

public final class SafeLazyImpl implements kotlin.Lazy, Serializable {
   /**
    * The updater performs atomic compare-and-set on the volatile value field, which it finds by
    * name, so that field must stay volatile and keep its name.
    */
   public static final java.util.concurrent.atomic.AtomicReferenceFieldUpdater VALUE_UPDATER = java.util.concurrent.atomic.AtomicReferenceFieldUpdater.newUpdater(SafeLazyImpl.class, Object.class, "value");

   // Starts at the not-initialised marker, so the first getValue runs the initializer.
   public volatile Object value = ReclaimComponents.uninitializedMarker;
   public volatile Function0<?> initializer;

   public SafeLazyImpl(Function0<?> initializer) {
      this.initializer = initializer;
   }

   @Override
   public final Object getValue() {
      Object current = this.value;
      ReclaimComponents uninitializedMarker = ReclaimComponents.uninitializedMarker;

      if (current != uninitializedMarker) {
         return current;
      }

      Function0<?> initFn = this.initializer;

      // A null initializer means another thread already published, so control falls through to
      // read value.
      if (initFn != null) {
         Object newValue = initFn.invoke();
         java.util.concurrent.atomic.AtomicReferenceFieldUpdater updater = VALUE_UPDATER;
         do {
            if (updater.compareAndSet(this, uninitializedMarker, newValue)) {
               // Cleared only after publishing, so a thread that reads a null initializer always
               // finds value already set.
               this.initializer = null;
               return newValue;
            }
         } while (updater.get(this) == uninitializedMarker);
      }

      return this.value;
   }

   @Override
   public final boolean isInitialized() {
      return this.value != ReclaimComponents.uninitializedMarker;
   }

   @Override
   public final String toString() {
      if (this.value == ReclaimComponents.uninitializedMarker) {
         return "Lazy value not initialized yet.";
      }
      return String.valueOf(this.getValue());
   }
}
