package unnamed;

import androidx.work.Data;
import androidx.work.OutOfQuotaPolicy;

/**
 * The settings of a work request being built (OneTimeRequestBuilder, PeriodicRequestBuilder);
 * applied to the real androidx.work builder when the request is built.
 */
public final class WorkSpec {
    /** The worker's input data (null = none). */
    public Data input;
    /** Run as expedited work, with {@link #expeditedPolicy} when the quota is used up. */
    public boolean expedited;
    public OutOfQuotaPolicy expeditedPolicy = OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST;
    /** Periodic work: repeat interval and flex window. */
    public long intervalMillis;
    public long flexMillis;
    public long initialDelayMillis;
}
