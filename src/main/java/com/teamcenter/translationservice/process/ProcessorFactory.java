package com.teamcenter.translationservice.process;

import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.tstk.util.log.IProcessLogger;
import com.teamcenter.tstk.util.log.ITaskLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

/** 
 * class ProcessorFactory - for creating task specific processor objects.
 * The pre and post processor classes are looked up in the PostProcessor.xml
 * configuration file, and each created processor logs to its task specific log.
 */
public class ProcessorFactory 
{	
	private IDBHelper m_zDBHelper;
	/**
	 * This field is static and reassigned by every constructor call, so all factories use the
	 * config file of the most recently built one.
	 */
	public static PostProcessorXmlParser m_zPostProcessorXmlParser;  
	private IProcessLogger m_zTSLogger = LoggerFactoryUtil.getDefaultProcessLogger();	
	
	/**
	 * Constructor creates the XML parser object 
	 * and instantiates DbHelper class.
	 * 
	 * @param scXmlConfigFile  XML config file
	 * @param zDBHelper db helper object
	 */
	public ProcessorFactory(String scXmlConfigFile, IDBHelper zDBHelper)
	{
		m_zTSLogger = LoggerFactoryUtil.getProcessLogger(
                 LoggerFactoryUtil.getMainLoggerName());
		m_zPostProcessorXmlParser = new PostProcessorXmlParser(scXmlConfigFile);
		m_zDBHelper = zDBHelper;
		// The class named in the config is loaded only when the caller passes no helper. Any
		// failure, including a missing dbhelper entry, is only logged. The helper then stays null
		// and is handed to every post processor as is.
		if (m_zDBHelper == null)
		{
			try
			{
				String scDbhelperClass = m_zPostProcessorXmlParser.getDbHelper();			
				m_zDBHelper = (IDBHelper)Class.forName(scDbhelperClass).newInstance();
			}
			catch(Exception zEx)
			{
				m_zTSLogger.error("Error :: Translation Service can't instantiate DBHelper " +
				"Implementation\nResolution :: Copy required Loader jars into DispatcherClient/lib",zEx);
			}		
		}
	}

	/**
	 * @return a new instance of an IPostProcessor implementation.
	 * @see com.teamcenter.translationservice.process.IPostProcessor
	 */
	public IPostProcessor getPostProcessor(TranslationTask poTask) 
	{
		IPostProcessor zPost = null;		
		ITaskLogger zTaskLogger = getTaskLogger(poTask);
		String scService = poTask.getService().toString();	
		String scProvider = poTask.getProvider().toString();
		String scProcClassName = m_zPostProcessorXmlParser.getPostProcessor(
				                                                 scService,scProvider);
		// A missing or empty entry falls back to BasicPostProcessor, so a post processor is always
		// attempted. Pre processing has no such default.
		if (scProcClassName == null || scProcClassName.length() == 0)
		{
			scProcClassName = "com.teamcenter.translationservice.process.BasicPostProcessor";
			zTaskLogger.debug("Invalid PostProcess class name. Using default class " + 
					                                         scProcClassName);
		}
		zTaskLogger.debug("PostProcess Class name for "+scService+" is "+ 
				                                                 scProcClassName);			
		try
		{			
			// The class needs a public no-argument constructor and must implement IPostProcessor.
			// Otherwise the error is logged and null is returned.
			Class zClass = Class.forName(scProcClassName);
			zPost = (IPostProcessor)zClass.newInstance();
			zPost.setTaskLogger(zTaskLogger);			
			zPost.setDBHelper(m_zDBHelper);
			zTaskLogger.debug("PostProcess Class "+ scProcClassName + " Instantiated.");
		}
		catch(Exception zEx)
		{
			zTaskLogger.error("Exception while attempting to construct post processor!. " +
					"Class Name is "+scProcClassName+" Service "+scService+
					" Resolution :: Check if correct post processor " +
					"class is mentioned in PostProcessor.xml ",zEx);
		}						
		return zPost;
	}
	/**
	 * @return a new instance of an IPreProcessor implementation.
	 * @see com.teamcenter.translationservice.process.IPreProcessor
	 */
	public IPreProcessor getPreProcessor(TranslationTask poTask) 
	{
		IPreProcessor zPre = null;
		ITaskLogger zTaskLogger = getTaskLogger(poTask);
		String scService = poTask.getService().toString();	
		String scProvider = poTask.getProvider().toString();
		String scProcClassName = m_zPostProcessorXmlParser.
								getPreProcessor(scService,scProvider);
		zTaskLogger.debug("PreProcess Class name for "+scService+" is "+ 
				                                         scProcClassName);								 								
		// There is no default pre processor. Null means none is configured for this service and
		// provider, or it could not be created.
		if (scProcClassName != null && ( !(scProcClassName.equals(""))) )
		{
			try
			{			
				Class zClass = Class.forName(scProcClassName);									
				zPre = (IPreProcessor)zClass.newInstance();
				zPre.setTaskLogger(zTaskLogger);
				zTaskLogger.debug("PreProcess Class "+ scProcClassName + " Instantiated.");
			}
			catch(Exception zEx)
			{
				zTaskLogger.error("Exception while attempting to construct pre processor!. " +
						"Class Name is "+scProcClassName+" Service "+scService+" Resolution :: Check if correct pre processor " +
				"class is mentioned in PostProcessor.xml ",zEx);
			}			
		}		
		return zPre;
	}	
	/**
	 * Convenience method for creating an ITaskLogger implementation. The name of
	 * the logger is determined by using the task ID from TranslationTask and the
	 * value returned by LoggerFactoryUtil.getLoggerNameSuffix().
	 * 
	 * @param poTask the translation task
	 * @return ITaskLogger via the LoggerFactoryUtil.
	 * @see com.teamcenter.translationservice.task.TranslationTask
	 * @see com.teamcenter.tstk.util.log.LoggerFactoryUtil
	 */
	public ITaskLogger getTaskLogger(TranslationTask poTask) 
	{
		// The same task ID always gives the same logger name, so the pre and post processors of
		// one task write to the same log.
		return LoggerFactoryUtil.getTaskLogger(poTask.getId() + 
				                      LoggerFactoryUtil.getLoggerNameSuffix());
	}
	/**
	 * return the Source File Extensions 
	 * @return Source File Extensions String
	 */	
	public String getSource_File_Extensions()
	{
		return m_zPostProcessorXmlParser.getSource_File_Extensions();
	}

	/**
	 * return the Preview File Extensions 
	 * @return  Preview File Extensions String
	 */	
	public String getPreview_File_Extensions()
	{
		return m_zPostProcessorXmlParser.getPreview_File_Extensions();
	}
}
