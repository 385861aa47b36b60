package com.teamcenter.translationservice.impl;

import com.teamcenter.translationservice.ITranslationService;
import com.teamcenter.translationservice.TranslationServiceConstants;
import com.teamcenter.translationservice.process.IEventHandler;
import com.teamcenter.tstk.util.log.IProcessLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

/** 
 * The Translation Service Implementation class.
 * This class is the Translation Service Remote object, instantiated by Main.
 * It instantiates the EventHandler and the TaskManager classes.
 * 
**/
public class TranslationServiceImpl extends UnicastRemoteObject implements ITranslationService,  TranslationServiceConstants{

    private TranslationTaskManager   m_zTaskManager;
    private Thread             		 m_zThread;
    private IProcessLogger 			 m_zTSLogger				= LoggerFactoryUtil.getDefaultProcessLogger();

    
    /**
	 * Constructor for the implementation class.
	 * @param zProps
	 * @param scTSHome Translation Service home directory path.
     * @throws FileNotFoundException, IOException, ClassNotFoundException, InstantiationException, Exception
	 */
    public TranslationServiceImpl(Properties zProps, String scTSHome ) 
		throws FileNotFoundException, IOException, ClassNotFoundException, InstantiationException, Exception  {

        m_zTSLogger=LoggerFactoryUtil.getProcessLogger(LoggerFactoryUtil.getMainLoggerName());
        String  scEventHandler;
        IEventHandler zEventHandler;
        try {
            scEventHandler = zProps.getProperty("EventHandler");
            if (scEventHandler == null){
                scEventHandler = "com.teamcenter.translationservice.test.TestEventHandlerImpl";
                m_zTSLogger.warn( "Event Handler class failed to be read from DispatcherClient.config. Reading default file" );
            }

            m_zTSLogger.debug( "Event Handler Class = "+scEventHandler );

            zEventHandler = getEventHandler( scEventHandler );
    	}catch(Exception zEx){
    		m_zTSLogger.warn("Event Handler class has improper Eventhandler. Reading default handler");
    		zEventHandler = getEventHandler( "com.teamcenter.translationservice.test.TestEventHandlerImpl" );
    	}

        m_zTaskManager = new TranslationTaskManager( zProps, scTSHome, "DC", zEventHandler, null, true);
        
        m_zThread = Thread.currentThread();
        m_zTSLogger.debug("TranslationServiceImpl Instantiated.");
    }
    
    
    /**
     * This is used to submit the Task file.
     * @param scTaskFile
     */
    public void submit( String scTaskFile ) throws RemoteException, FileNotFoundException, Exception {
        m_zTSLogger.trace("TranslationServiceImpl:Submit "+scTaskFile , 0);
        m_zTaskManager.submit( scTaskFile, null);
    }
    
    /**
     * This is used to stop and exit the Translation Service.
     */
    public void stopAndExit() throws RemoteException{
    	m_zTSLogger.info("Stopping and exiting Translation Service.");
        m_zTaskManager.prepareExit();
        m_zThread.interrupt();
    }
    
	/**
	 * Method returns the Scheduler details like Number of task in each state and the active threads etc.
	 * @return String
	 */
    public String getTranslationServiceInfo() throws Exception{
    	return m_zTaskManager.getSchedulerInfo().printSchedulerInfo();        
    }
    
    
	private IEventHandler getEventHandler( String scEventHandlerClass ) throws Exception
	{
		IEventHandler zEventHelper = null;
		try
		{
			zEventHelper = ( IEventHandler) Class.forName( scEventHandlerClass ).newInstance();
		}
		catch( Exception zEx )
		{
			String scMsg = "Exception while instantiating EventHandler Class";
			m_zTSLogger.error( scMsg , zEx);
			throw new Exception( scMsg, zEx );
		}

	return zEventHelper;
	}
	    
}
