package com.miterix;

/**
 * What the log queue does with its pending logs when a post cannot be made or fails. A policy is
 * a set of flags: BLIT_TO_DISK writes them to disk, RELEASE_FROM_QUEUE drops them from memory.
 * The default writes them to disk and keeps them queued, so the post routine retries them and a
 * copy outlives the process.
 */
public final class EgressFailurePolicy {
    private static final int BLIT = 1;
    private static final int RELEASE = 2;

    public static final EgressFailurePolicy FAILURE_POLICY_BLIT_TO_DISK = new EgressFailurePolicy(BLIT);
    public static final EgressFailurePolicy FAILURE_POLICY_RELEASE_FROM_QUEUE = new EgressFailurePolicy(RELEASE);
    public static final EgressFailurePolicy FAILURE_POLICY_DEFAULT = new EgressFailurePolicy(BLIT);

    private final int flags;

    private EgressFailurePolicy(int flags) {
        this.flags = flags;
    }

    /** Whether every flag of the given policy is set in this one. */
    public boolean hasFlag(EgressFailurePolicy policy) {
        return (flags & policy.flags) == policy.flags;
    }
}
