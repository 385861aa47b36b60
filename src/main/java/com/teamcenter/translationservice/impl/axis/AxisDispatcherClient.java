/*
 * Exposes one submit operation that hands a task string to SyncDispatcherClientImpl and returns
 * whether the task succeeded.
 */
package com.teamcenter.translationservice.impl.axis;

public class AxisDispatcherClient {

    /**
     * Submit TaskString
     */
    public boolean submit( String scTaskString  )
    {
       return SyncDispatcherClientImpl.submitTaskString(scTaskString);
    }
}
