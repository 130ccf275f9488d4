/*
 * Turns any reported error into completion of the wrapped listener, and declines retries because
 * shouldRetry always returns false.
 */
package unnamed;

public final class ErrorListenerAdapter extends ErrorListener {
   public final Completion listener;

   @Override
   public final boolean shouldRetry() {
      return false;
   }

   public ErrorListenerAdapter(Completion listener) {
      this.listener = listener;
   }

   @Override
   public final void onError(Throwable throwable) {
      this.listener.complete();
   }
}
