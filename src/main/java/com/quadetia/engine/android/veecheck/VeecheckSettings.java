package com.quadetia.engine.android.veecheck;

/**
 * The interface provide core settings of veecheck.
 */
public interface VeecheckSettings {

    /**
     * Specified how long for next check.
     * 
     */
    long getPeriod();

    /**
     * Specified whether Veecheck is enable else not
     * 
     */
    boolean isEnabled();

    /**
     * Get the uri to check version  
     * 	
     * @return
     */
    String getCheckUri();
    
    /**
     * Declared apart from getPeriod; implementations must supply both values.
     */
    long getCheckInterval();

}
