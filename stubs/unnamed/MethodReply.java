// Stand-in for the Dart side's reply to a Flutter method call (the Future a MethodChannel.invokeMethod returns):
// success value, error (code, message, details) or not-implemented.
package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class MethodReply implements CallResult {
    public static final int PENDING = 0, SUCCESS = 1, ERROR = 2, NOT_IMPLEMENTED = 3;

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile int status = PENDING;
    private volatile Object value;
    private volatile String errorCode;
    private volatile String errorMessage;
    private volatile Object errorDetails;

    @Override
    public void success(Object result) {
        complete(SUCCESS, result, null, null, null);
    }

    @Override
    public void error(Object details, String code, String message) {
        complete(ERROR, null, code, message, details);
    }

    @Override
    public void notImplemented() {
        complete(NOT_IMPLEMENTED, null, null, null, null);
    }

    private synchronized void complete(int s, Object v, String code, String message, Object details) {
        if (status != PENDING) throw new IllegalStateException("Reply already submitted");
        value = v;
        errorCode = code;
        errorMessage = message;
        errorDetails = details;
        status = s;
        latch.countDown();
    }

    public boolean isDone() { return status != PENDING; }
    public int getStatus() { return status; }
    public boolean isSuccess() { return status == SUCCESS; }
    public boolean isError() { return status == ERROR; }
    public boolean isNotImplemented() { return status == NOT_IMPLEMENTED; }
    public Object getValue() { return value; }
    public String getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
    public Object getErrorDetails() { return errorDetails; }

    /**
     * Waits up to timeoutMillis for the reply. Replies posted to the main thread need its queue run while
     * waiting on it: pump (may be null) is called between checks, e.g. to idle a test's main looper.
     */
    public boolean await(long timeoutMillis, Runnable pump) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!isDone()) {
            if (pump != null) pump.run();
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) break;
            latch.await(Math.min(left, 10), TimeUnit.MILLISECONDS);
        }
        return isDone();
    }

    @Override
    public String toString() {
        switch (status) {
            case SUCCESS: return "success: " + value;
            case ERROR: return "error: " + errorCode + ": " + errorMessage + (errorDetails != null ? " (" + errorDetails + ")" : "");
            case NOT_IMPLEMENTED: return "not implemented";
            default: return "pending";
        }
    }
}
