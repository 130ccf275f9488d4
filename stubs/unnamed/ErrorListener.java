// Stand-in for kotlinx.coroutines' JobNode (CompletionHandlerBase): a handler run when a job completes, told whether it wants the cancelling phase.
package unnamed;

public abstract class ErrorListener {
    /** JobNode.onCancelling: true to be run when the job starts cancelling instead of when it completes. */
    public abstract boolean shouldRetry();

    /** Runs with the job's failure cause, or null when it completed normally. */
    public abstract void onError(Throwable cause);
}
