/*
 * Runs an embedded Axis2 HTTP server that publishes AxisDispatcherClient as a web service, and
 * turns asynchronous task processing into a blocking call. submitTaskString submits a task, parks
 * the caller on a lock object made for that task, and waits. syncReport receives task events,
 * stores the final success flag and wakes that caller. The two share static maps keyed by task id:
 * one holds lock objects of pending tasks, the other holds finished statuses. The constructor must
 * run before any submit, because it creates the maps and sets the task manager.
 */
package com.teamcenter.translationservice.impl.axis;

import com.teamcenter.translationservice.impl.TranslationTaskManager;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.tstk.util.event.TranslationEvent;
import com.teamcenter.tstk.util.log.IProcessLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.transport.http.SimpleHTTPServer;

public class SyncDispatcherClientImpl {
   private static TranslationTaskManager m_zTaskManager = null;
   /**
    * Lock objects of tasks still waiting for their final event; syncReport removes the entry when
    * that event arrives.
    */
   private static Map<String, Object>  m_zAxisObjectMap =null;
   /**
    * Final statuses passed from syncReport to the waiting submitter, which removes its entry after
    * reading it.
    */
   private static Map<String, Boolean> m_zAxisStatusMap = null;
   private static IProcessLogger m_zTSLogger = LoggerFactoryUtil.getDefaultProcessLogger();

    
    public SyncDispatcherClientImpl(final String scAxisPort, TranslationTaskManager zTaskManager) throws Exception {
        
        // The fields are static, so each construction replaces the logger, maps and task manager
        // for every caller.
        m_zTSLogger = LoggerFactoryUtil.getProcessLogger(LoggerFactoryUtil.getMainLoggerName());
        m_zAxisObjectMap = new ConcurrentHashMap<String, Object>();
        m_zAxisStatusMap = new ConcurrentHashMap<String, Boolean>();
        m_zTaskManager = zTaskManager;
        
          // A non-numeric port throws NumberFormatException out of the constructor before any
          // server is created.
          int iAxisPort = Integer.parseInt(scAxisPort);
          ConfigurationContext zContext = ConfigurationContextFactory
                  .createConfigurationContextFromFileSystem(null, null);
          // The service is built from AxisDispatcherClient's class name, so its public submit
          // method becomes the remote operation.
          AxisService zService = AxisService.createService(AxisDispatcherClient.class
                  .getName(), zContext.getAxisConfiguration());
          zContext.getAxisConfiguration().addService(zService);
          SimpleHTTPServer zServer = new SimpleHTTPServer(zContext, iAxisPort);
          zServer.start();
          m_zTSLogger.info("Axis Server started on port " + scAxisPort);
    }
    /**
     * Submits the task and blocks until its final event is reported.
     * @param scTaskString
     * @return the translation status
     */
    public static boolean submitTaskString( String scTaskString ){
        boolean qStatus = false;
       
        String scTaskId = null;
        
        try {
            Object zObject = new Object();
            //Submit, and register before the manager's onReport can take the task's events
            synchronized(m_zTaskManager) {
                scTaskId = m_zTaskManager.submitTaskString(scTaskString, null);
                m_zAxisObjectMap.put(scTaskId, zObject);
            }
            
            synchronized(zObject) {
                // Waiting in a loop on containsKey covers a notify that came before the wait
                // began, because the status is already present and no wait happens; it also covers
                // a spurious wakeup.
                while (!m_zAxisStatusMap.containsKey(scTaskId))
                    zObject.wait();
            }
            
            // Removing the status stops the map from growing with finished tasks.
            Boolean zStatus = m_zAxisStatusMap.remove(scTaskId);
            
            if ( zStatus != null )
                qStatus = zStatus.booleanValue();
            else {
                m_zTSLogger.info("No status for Task " + scTaskId);
                qStatus = false;
            }
        }
        catch(Exception zEx) {
            m_zTSLogger.error("Synchronous Submit failed.", zEx);
            // Any failure, including an interrupted wait, yields false instead of throwing.
            qStatus = false;
        }

        m_zTSLogger.debug("Sync Translation Status for TaskId: "
                + scTaskId + " Status: " + qStatus);
        return qStatus;
    }
    
    /**
     * @param zEvent
     * @param zTask
     */
   public boolean syncReport(TranslationEvent zEvent, TranslationTask zTask ) {
        m_zTSLogger.debug("In Sync Translation onReport.");
        String scTaskId = zEvent.getTaskId();
        
        // Returns true only for tasks that submitTaskString registered, so callers can tell
        // synchronous tasks from others; non-final events of such tasks are accepted and do
        // nothing.
        if( m_zAxisObjectMap.containsKey(scTaskId) ){
            if( zEvent.isFinalEvent() ){
                Object zObject = m_zAxisObjectMap.remove(scTaskId);               
                if(zObject != null) {
                    // Success means the final event is not an error event.
                    Boolean zStatus = new Boolean( !zEvent.isErrorEvent() );
                    // The status is stored before notify so that the woken submitter finds it on
                    // its containsKey check.
                    m_zAxisStatusMap.put(scTaskId, zStatus);
                    synchronized ( zObject ){
                        zObject.notify();
                    }
                }
               // The task's own logger, named task id plus the logger suffix, is dropped once the
               // final event is handled.
               LoggerFactoryUtil.remove(scTaskId + LoggerFactoryUtil.getLoggerNameSuffix() );
            }         
            return true;
        }
        
        return false;
    }
}
