package com.quadetia.engine.android.veecheck;

import android.content.Intent;

/**
 * Generic view of what should be maintained between runs, i.e. continuous
 * state. Mainly a convenience
 *
 */
public interface VeecheckState {

    /**
     * Gets the time in milliseconds that the last check was done. This should
     * not return null, rather 0 or -1 to indicate no previous check.
     * 
     */
    long getLastCheck();

    /**
     * Whether the given intent is ignored by the user, i.e. given that further
     * checks should not happen for the given release.
     * 
     * <b>Note</b>: It's the callers responsibility to ensure that the intent
     * is one that should be retrieved from a version check.
     * 
     */
    boolean isIgnoredIntent(Intent update);

    /**
     * Set the last check to be now. Used to indicate that the next cycle is
     * now, and not based on a time interval.
     * 
     */
    void setLastCheckNow(long currentTimeMillis);

    /**
     * Indicate that the given intent should be ignored, i.e. further ignored,
     * for checks. There should only be one "ignored intent", so it's not
     * per-intent.
     * 
     * @param update 
     */
    void setIgnoredIntent(Intent update);

}
