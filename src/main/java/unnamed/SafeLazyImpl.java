package unnamed;

import java.io.Serializable;
import kotlin.jvm.functions.Function0;

/**
 * Lazy holder whose initializer may run more than once under contention, but only one result is
 * ever published.
 */
public final class SafeLazyImpl implements kotlin.Lazy, Serializable {
   public static final java.util.concurrent.atomic.AtomicReferenceFieldUpdater VALUE_UPDATER = java.util.concurrent.atomic.AtomicReferenceFieldUpdater.newUpdater(SafeLazyImpl.class, Object.class, "s");

   // Starts at the not-initialised marker, so the first getValue runs the initializer.
   public volatile Object s = ReclaimComponents.eleventhType;
   public volatile Function0<?> initializer;

   public SafeLazyImpl(Function0<?> initializer) {
      this.initializer = initializer;
   }

   @Override
   public final Object getValue() {
      Object v1 = this.s;
      ReclaimComponents uninitializedMarker = ReclaimComponents.eleventhType;

      if (v1 != uninitializedMarker) {
         return v1;
      }

      Function0<?> initFn = this.initializer;

      if (initFn != null) {
         Object newValue = initFn.invoke();
         java.util.concurrent.atomic.AtomicReferenceFieldUpdater updater = VALUE_UPDATER;
         // Racing threads may each run the initializer. Only the first CAS wins; the others drop
         // their result and return the published value.
         do {
            if (updater.compareAndSet(this, uninitializedMarker, newValue)) {
               // Cleared only after publishing, so a thread that reads a null initializer always
               // finds s already set.
               this.initializer = null;
               return newValue;
            }
         } while (updater.get(this) == uninitializedMarker);
      }

      return this.s;
   }

   @Override
   public final boolean isInitialized() {
      return this.s != ReclaimComponents.eleventhType;
   }

   @Override
   public final String toString() {
      // Reports the state without forcing initialization.
      if (this.s == ReclaimComponents.eleventhType) {
         return "Lazy value not initialized yet.";
      }
      return String.valueOf(this.getValue());
   }
}
