/*
 * Callback interface that receives a finished PendingTask through onResult.
 */
package unnamed;

public interface ResultListener {
    void onResult(PendingTask result);
}
