/*
 * Keeps the lifecycle of translation tasks, from submission to post-processing. Construction
 * restores pending tasks from the install home and builds the shared ProcessorFactory from
 * conf/PostProcessor.xml. It sets static FileMapperUtil flags and, when asked to connect, logs in
 * under a per-installation user id kept in cache/TranslationService.session and registers itself
 * as the listener for that id. Submissions parse task XML, register the task in the
 * TranslationTaskUtil singleton, run any pre-processor and hand the root file, dependent files and
 * options to a SubmitTransTaskRunnable on a new thread. Events return through onReport, and
 * completion reaches mapFilesAndLoad, which runs the post-processor and drops the task from the
 * registry. prepareExit saves pending tasks back to the home and logs out.
 */
package com.teamcenter.translationservice.impl;

import com.teamcenter.translationservice.TranslationServiceConstants;
import com.teamcenter.translationservice.impl.axis.SyncDispatcherClientImpl;
import com.teamcenter.translationservice.process.FileMapperUtil;
import com.teamcenter.translationservice.process.IDBHelper;
import com.teamcenter.translationservice.process.IEventHandler;
import com.teamcenter.translationservice.process.IPostProcessor;
import com.teamcenter.translationservice.process.IPreProcessor;
import com.teamcenter.translationservice.process.ProcessorFactory;
import com.teamcenter.translationservice.task.DBInfo;
import com.teamcenter.translationservice.task.Option;
import com.teamcenter.translationservice.task.TranslationData;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.translationservice.task.TranslationTaskUtil;
import com.teamcenter.translationservice.task.TranslatorOptions;
import com.teamcenter.translationservice.util.DebugUtil;
import com.teamcenter.translationservice.util.FileFilter;
import com.teamcenter.tstk.client.translation.util.SubmitTransTaskRunnable;
import com.teamcenter.tstk.client.translation.util.TranslationServerUtil;
import com.teamcenter.tstk.server.fileserver.event.FileProgressEvent;
import com.teamcenter.tstk.server.translation.TranslationException;
import com.teamcenter.tstk.server.translation.event.TranslationListener;
import com.teamcenter.tstk.util.event.TranslationEvent;
import com.teamcenter.tstk.util.jmx.scheduler.impl.SchedulerInfo;
import com.teamcenter.tstk.util.log.ITaskLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Being a TranslationListener lets init register this object for events addressed to m_scUserId,
 * which then arrive at onReport.
 */
public class TranslationTaskManager extends TranslationServerUtil implements TranslationListener,
            TranslationServiceConstants
{
    /**
     * Shared singleton registry of tasks keyed by task id; tasks are put there on submit or reload
     * and removed after post-processing or on file server errors.
     */
    private TranslationTaskUtil m_zTaskUtil;
    private DebugUtil m_zDebugUtil;
    /**
     * Source extensions from the processor factory split on commas, or null if the factory reports
     * none; used by FileFilter both for the pre-processor and for finding dependent files.
     */
    private String[] m_ascSrcExts;
    /**
     * Static, so each new instance overwrites it, and getCacheDirectory, readPendingTasks and
     * savePendingTasks all use the latest value.
     */
    private static String m_scTSHome;
    /**
     * Built once in init and attached to every task returned by getTask, so all tasks share this
     * one DBInfo object.
     */
    private DBInfo m_zDbinfo;
    private IEventHandler m_zEventHandler;
    /**
     * Set only when a server connection is requested and Axis.Port is non-empty; when set,
     * onReport offers each event to it before the event handler.
     */
    private SyncDispatcherClientImpl m_zSyncImpl;

    /**
     * Instantiation of processorFactory
     */
    public static ProcessorFactory m_zProcessorFactory;

    /**
     * USERID is both the property name read from and written to the session cache file.
     */
    private final String USERID = "UserID";
    private final String DB_HOST = "DB_Host";
    private final String DB_PORT = "DB_Port";
    private final String USER = "User";
    private final String COMMA = ",";
    private final String PREVIEWMAPPING="PreviewMapping";
    private final String NAMINGCONTEXT="NamingContext";
    private final String BOMPREVIEWMAPPING="BomPreviewMapping";

     /**
     * <p>Constructor
     * @param zProps (Java properties) : Properties for translation task manager
     * @param scTSHome (String) : Translation Service install location
     * @param zEventHandler (IEventHandler) : Class implementing IEventHandler interface 
     * @param qConnectToTSServer (boolean) : True connects to TS Server and translation utilities are created/initialized.
     * False doesn't connect to TS server.
     *  
     * @throws FileNotFoundException
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws Exception
     */
    public TranslationTaskManager(Properties zProps, String scTSHome, String scUserName, IEventHandler zEventHandler,
                IDBHelper zDBHelper, boolean qConnectToTSServer)
                throws FileNotFoundException, IOException, ClassNotFoundException, InstantiationException, Exception
    {
        super(zProps, null, LoggerFactoryUtil.getProcessLogger(LoggerFactoryUtil.getMainLoggerName()));
        // The home is stored before readPendingTasks and init because both build their paths from
        // it.
        m_scTSHome = scTSHome;
        m_zEventHandler = zEventHandler;
        m_scUserName = scUserName;

        m_zProcessLogger.trace("TranslationTaskManager::constructor", 0);

        m_zTaskUtil = TranslationTaskUtil.instance();

        m_zProcessLogger.debug("Reading pending tasks ...");
        // Pending tasks are restored before init can connect, so events for tasks left over from
        // an earlier run can find them in the registry.
        m_zTaskUtil.readPendingTasks(m_scTSHome);

        m_zProcessLogger.debug("Pending tasks read.");

        // init runs after the pending tasks are loaded; any exception it throws ends construction.
        init(zProps, scUserName, zDBHelper, qConnectToTSServer);

        m_zProcessLogger.debug("TranslationTaskManager instantiated");
    }

     /**
     * Initializing required attributes
     * 
     * @param zProps
     * @param qConnectToTSServer (boolean) : True connects to TS Server and translation utilities are created/initialized.
     * False doesn't connect to TS server.
     * @param zDBHelper 
     * @throws FileNotFoundException
     * @throws IOException
     * @throws Exception - if failed to read cache file with information
     *  regarding installation
     */
    private void init(Properties zProps, String scUserName, IDBHelper zDBHelper, boolean qConnectToTSServer) throws Exception
    {
        m_zProcessLogger.trace("TranslationTaskManager::init", 0);

        // One file configures the factory, which then supplies pre-processors, post-processors and
        // both extension lists.
        String scPostProcessXmlFile= m_scTSHome + File.separator + "conf"+ File.separator + "PostProcessor.xml";
        
        m_zProcessorFactory = new ProcessorFactory(scPostProcessXmlFile, zDBHelper);

        m_zProcessLogger.debug("Done creating ProcessFactory using: " + scPostProcessXmlFile);

        try
        {
            m_zDebugUtil = new DebugUtil(m_scTSHome, m_zProcessLogger);
            String scSrcExt = m_zProcessorFactory.getSource_File_Extensions();
            // For example "prt,asm" gives {"prt","asm"}; nothing is trimmed, so "prt, asm" gives "
            // asm" as the second entry.
            if (scSrcExt != null)
                m_ascSrcExts = scSrcExt.split(COMMA);
            
            String scPrevExt = m_zProcessorFactory.getPreview_File_Extensions();
            // FileMapperUtil.PREVIEWTYPES is static, so this setting holds for every user of
            // FileMapperUtil in the process.
            if(scPrevExt != null)
                FileMapperUtil.PREVIEWTYPES = scPrevExt.split(COMMA);
            
            String scPreviewMappingFlag = zProps.getProperty(PREVIEWMAPPING);
            // When the property is absent the static flag keeps its previous value; a non-numeric
            // value makes Integer.valueOf throw NumberFormatException, which none of the catches
            // below handle, so it leaves init unchanged.
            if (scPreviewMappingFlag != null)            
                FileMapperUtil.PREVIEWMAPPING = Integer.valueOf(scPreviewMappingFlag);   
            
            m_zProcessLogger.debug("Preview mapping flag = "+FileMapperUtil.PREVIEWMAPPING);
            
            String scIdeasNamingContext = zProps.getProperty(NAMINGCONTEXT);
            if(scIdeasNamingContext != null)
                    FileMapperUtil.NAMINGCONTEXT = Integer.valueOf(scIdeasNamingContext);
            m_zProcessLogger.debug("Naming context set to " + FileMapperUtil.NAMINGCONTEXT);
            
            String scbomPreviewFileMapping = zProps.getProperty(BOMPREVIEWMAPPING);
            // Unlike the two flags above, a missing BOM preview flag is forced to 0 with a warning
            // rather than left as it was.
            if (scbomPreviewFileMapping == null)
            {
                scbomPreviewFileMapping = "0"; // Disabled as default.
                m_zProcessLogger.warn("Bom Preview Mapping Flag Failed to  be read from TranslationService.config. Using Default mapping");
                                   
            }
            FileMapperUtil.BOMPREVIEWMAPPING = Integer.valueOf(scbomPreviewFileMapping);
            m_zProcessLogger.debug("Bom Preview Mapping Flag = "+FileMapperUtil.BOMPREVIEWMAPPING);
            // setBadChars takes the same properties and reads its own settings from them.
            FileMapperUtil.setBadChars(zProps);

            String scURL = zProps.getProperty("DispatcherServer.URL");
            // Staging.Dir must be present: with no value, new File(null) below throws
            // NullPointerException.
            m_scStagingDir = zProps.getProperty("Staging.Dir");

            m_zProcessLogger.debug("Checking for Staging directory ...");

            File zStagingDir = new File(m_scStagingDir);

            // A missing staging directory only produces a warning; init carries on and staging
            // will fail later.
            if (!zStagingDir.exists())
            {
                m_zProcessLogger.warn("Staging directory does not exist!");
                m_zProcessLogger.warn("\n*****Warning*****Warning*****Warning*****Warning*****Warning*****Warning*****\n" +
                     "The Staging.Dir directory specified in the config file does not exist!\n" +
                     "Staging.Dir = " + m_scStagingDir + "\n" +
                     "The Staging.Dir must exist in order for " + "files to be staged correctly.\n" +
                     "*****Warning*****Warning*****Warning*****" + "Warning*****Warning*****Warning*****\n");
            }

            String scDbHost = zProps.getProperty(DB_HOST);
            String scDbPort = zProps.getProperty(DB_PORT);
            String scDbUserName = zProps.getProperty(USER);

            m_zProcessLogger.debug("Host: " + scDbHost + ", " + "Port: " + scDbPort + ", " +
                        "User: " + scDbUserName);

            // DB info is built whether or not a server connection is requested, so getTask can
            // attach it in both modes.
            m_zDbinfo = new DBInfo();
            m_zDbinfo.setHost(scDbHost);
            m_zDbinfo.setPort(scDbPort);
            m_zDbinfo.setUser(scDbUserName);
            m_zDbinfo.setPasswd(m_zDebugUtil.getPassWord());

            // When false, no login or listener registration happens and m_zSyncImpl stays null, so
            // onReport always goes to the event handler.
            if(qConnectToTSServer)
            {                                
                // The translation objects are set up against the dispatcher URL and staging
                // directory before login and before the listener is registered on m_zTransUtil.
                createTransObjects(scURL, m_scStagingDir);
                
                // Read the user id from cache directory
                String scCacheFile = getCacheDirectory() + "TranslationService.session";
                File zCacheFile = new File(scCacheFile);
                Properties zCacheProp;
                String scCacheHome = null;
                
                // If cached file not exists, create it, else try to read the user id
                if (zCacheFile.exists())
                {
                    zCacheProp = new Properties();
                    FileInputStream zInputStream = new FileInputStream(zCacheFile.getCanonicalPath());
    
                    try
                    {
                        zCacheProp.load(zInputStream);
                    }
                    finally
                    {
                        // The stream is closed in finally so the file handle is released even when
                        // load fails.
                        zInputStream.close();
                    }
    
                    m_scUserId = zCacheProp.getProperty(USERID);
                    scCacheHome = zCacheProp.getProperty("Home");
                }
                else
                {
                    // An empty file is created so the canWrite check below can pass; scCacheHome
                    // stays null here, so a new id is always generated on first run.
                    zCacheFile.getParentFile().mkdirs();
                    zCacheFile.createNewFile();
                }
    
                // If cached user id not found, create a new one and save it
                if (m_scUserId == null || m_scUserId.length() == 0
                            || scCacheHome == null
                            || m_scTSHome.replace('\\', '/').compareTo(scCacheHome) != 0)
                {
                    // The id is the current time in epoch milliseconds as a decimal string.
                    m_scUserId = Long.toString((new Date()).getTime());
    
                    // If the file is not writable the new id is used for this run only, and
                    // another one is generated on the next start.
                    if (zCacheFile.canWrite())
                    {
                        // FileOutputStream without append replaces the whole file, so only the two
                        // keys and their comment lines remain.
                        PrintStream zPrintStream = new PrintStream(new FileOutputStream(zCacheFile));
    
                        try
                        {
                            zPrintStream.println("# Following GUID uniquely identifies this particular installation.");
                            zPrintStream.println(USERID + "=" + m_scUserId);
                            zPrintStream.println("# Dispatcher Client Home.");
                            zPrintStream.println("Home" + "=" +
                                        m_scTSHome.replace('\\', '/'));
                        }
                        finally
                        {
                            zPrintStream.close();
                        }
                    }
                }
    
                m_zProcessLogger.debug("User id : " + m_scUserId);
    
                // Logs in under the configured user name with null as the second argument, before
                // the listener is registered.
                login(scUserName, null);
    
                // Registers this object for events addressed to the installation id, which is how
                // onReport gets called.
                m_zTransUtil.addTranslationListener(m_scUserId, this);
    
                String scAxisPort = zProps.getProperty("Axis.Port");
    
                // An absent or empty Axis.Port means no sync client is created.
                if (scAxisPort != null && scAxisPort.length() > 0)
                {
                    m_zSyncImpl = new SyncDispatcherClientImpl(scAxisPort, this);
                }
            }

        }catch(InstantiationException zExcept){
            m_zProcessLogger.error("InstantiationException in TranslationTaskManager init: ", zExcept);
            throw new Exception(zExcept);
        }catch(IllegalAccessException zExcept){
            m_zProcessLogger.error("IllegalAccess exception in TranslationTaskManager init: ", zExcept);
            throw new Exception(zExcept);
        }catch(ClassNotFoundException zExcept){
            m_zProcessLogger.error("ClassNotFound exception in TranslationTaskManager init: ", zExcept);
            throw new Exception(zExcept);
        }catch(TranslationException zExcept){
            m_zProcessLogger.error("Translation Exception in TranslationTaskManager init: ", zExcept);
            throw new Exception(zExcept);
        }
    }


    /**
     * Gets the cache directory
     * @return java.lang.String
     */
    public static String getCacheDirectory()
    {
        // Reads the static home, so it reflects the last instance constructed; before any
        // construction the concatenation gives "null" followed by the cache path.
        return m_scTSHome + File.separator + "cache" + File.separator;
    }


    /**
     * <p>Submit the translation task read from the given task XML file.
     *
     * @param scTaskFile : path of the task XML file
     * @param zTaskLogger
     * @throws FileNotFoundException
     * @throws Exception if the task file could not be read or the submission failed
     */
    public synchronized void submit(String scTaskFile, ITaskLogger zTaskLogger) throws FileNotFoundException, Exception
    {
        m_zProcessLogger.trace("TranslationTaskManager::submit for file " + scTaskFile, 0);

        TranslationTask zTransTask = null;

        try
        {
            FileReader reader = new FileReader(scTaskFile);

            try
            {
                zTransTask = (TranslationTask) Unmarshaller.unmarshal(TranslationTask.class, reader);
            }
            finally
            {
                // The reader is closed in finally, so a parse failure does not leak the file
                // handle.
                reader.close();
            }
        }
        catch (FileNotFoundException zExcept)
        {
            String scMsg = "FileNotFound Excpetion was thrown while trying to read the task file.";

            m_zProcessLogger.error(scMsg, zExcept);

            throw new Exception(scMsg + zExcept.getMessage());
        }
        catch (ValidationException zExcept)
        {
            String scMsg = "A validation exception was thrown while trying to unmarshall the passed in XML task " +
                         scTaskFile;

            m_zProcessLogger.error(scMsg, zExcept);

            throw new Exception(scMsg + zExcept.getMessage());
        }
        catch (MarshalException zExcept)
        {
            String scMsg = "A Marshal exception was thrown while trying to unmarshall the passed in XML task " +
                         scTaskFile;

            m_zProcessLogger.error(scMsg, zExcept);

            throw new Exception(scMsg + zExcept.getMessage());
        }
        catch (Exception zExcept)
        {
            m_zProcessLogger.error("Exception ", zExcept);

            throw zExcept;
        }

        // This call is outside the try, so submission failures are not logged again by the
        // handlers above.
        submit(zTransTask, false, zTaskLogger);
    }


    /**
     * <p>Submit the translation task given as an XML string. If the task has no
     * source directory, one is created for it. The task file is written.
     *
     * @param scTaskString : task XML
     * @param zTaskLogger
     * @return String (Task Id)
     * @throws Exception if the task string could not be read or the submission failed
     */
    public synchronized String submitTaskString(String scTaskString, ITaskLogger zTaskLogger) throws Exception
    {
        m_zProcessLogger.trace("TranslationTaskManager::submit for task String " + scTaskString, 0);

        TranslationTask zTransTask = null;

        try
        {
            StringReader zStringReader = new StringReader(scTaskString);
            zTransTask = (TranslationTask) Unmarshaller.unmarshal(TranslationTask.class, zStringReader);

            String scSrcDir = zTransTask.getSrcdir();

            if (scSrcDir == null || scSrcDir.length() == 0)
            {
                String scSrcDirToSet = getSrcDir(zTransTask.getId());
                File zSrcDir = new File(scSrcDirToSet);
                zSrcDir.mkdir();
                zTransTask.setSrcdir(scSrcDirToSet);
            }
        }
        catch (ValidationException zExcept)
        {
            String scMsg = "A validation exception was thrown while trying to unmarshall the passed in XML task string " +
                         scTaskString;

            m_zProcessLogger.error(scMsg, zExcept);

            throw new Exception(scMsg + zExcept.getMessage());
        }
        catch (MarshalException zExcept)
        {
            String scMsg = "A Marshal exception was thrown while trying to unmarshall the passed in XML task string " +
                         scTaskString;

            m_zProcessLogger.error(scMsg, zExcept);

            throw new Exception(scMsg + zExcept.getMessage());
        }
        catch (Exception zExcept)
        {
            m_zProcessLogger.error("Exception ", zExcept);

            throw zExcept;
        }

        // Runs while still holding this object's lock, since the calling method is synchronized.
        submit(zTransTask, true, zTaskLogger);

        // Returns the id from the parsed XML; submission itself continues on its own thread.
        return zTransTask.getId();
    }


    /**
     * <p>Submit translation task.
     * 
     * <p>The task is registered with the task utility, pre-processed if a pre processor is defined
     * for it, and then submitted to the Translation Server on a separate thread.
     *     
     * <p>If qWriteTaskFile is set true, the task file is written into the task source directory.
     *  
     * @param zTransTask : TranslationTask object
     * @param zTaskLogger 
     * @throws FileNotFoundException
     * @throws Exception if any failure occured while submission of the task
     */
    public void submit(TranslationTask zTransTask, boolean qWriteTaskFile, ITaskLogger zTaskLogger)
                 throws FileNotFoundException, Exception
    {

        String scTaskId = zTransTask.getId();
        m_zProcessLogger.debug("Task Id for submit is " + scTaskId);

        boolean qLoggerCreated = false;

        // Without a caller-supplied logger, a per-task logger is created and then removed by name
        // from LoggerFactoryUtil in finally, once the submission thread has started; the runnable
        // still holds the same logger object.
        if (null == zTaskLogger)
        {
            zTaskLogger = LoggerFactoryUtil.getFirstTaskLogger(LoggerFactoryUtil.getCategory(), scTaskId, scTaskId +
                        LoggerFactoryUtil.getLogFileSuffix(), scTaskId +
                        LoggerFactoryUtil.getLoggerNameSuffix());
            qLoggerCreated = true;
        }



        // The snapshot is written before the task is registered, so it is on disk even if the root
        // data check below fails.
        if (qWriteTaskFile)
        {
            m_zTaskUtil.writeTaskXmlFile(zTransTask, zTransTask.getSrcdir() +
                         File.separatorChar + scTaskId + ".xml", zTaskLogger);
        }

        // getTranslationDataRef must be non-null; the referenced id picks out the root data item.
        String rootDataId = zTransTask.getTranslationDataRef().getId();

        // The task is registered first because the root data lookup goes through m_zTaskUtil by
        // task id.
        m_zTaskUtil.putTask(zTransTask);
        TranslationData rootTransData = m_zTaskUtil.getTranslationData(scTaskId, rootDataId);

        // A missing root data item aborts before pre-processing, and the task stays in the
        // registry.
        if (rootTransData == null)
        {
            String scMsg = "Invalid root translation data for root Data Id " + rootDataId;

            m_zProcessLogger.error(scMsg);

            throw new Exception(scMsg);
        }

        zTaskLogger.debug("Root Data Id = " + rootDataId);

        try
        {
            // Run the pre processor, if one is defined for the task
            zTaskLogger.debug("Fetching pre processor for task...");

            // Obtained inside the try, so a factory failure is reported as a wrapped submission
            // error.
            IPreProcessor pre = m_zProcessorFactory.getPreProcessor(zTransTask);

            // These values are read before preProcess runs, so changes the pre-processor makes to
            // them do not reach the runnable; the root file name and options below are read after
            // it.
            String scUserEmail = zTransTask.getUser().getEmail();
            String scProvider = zTransTask.getProvider();
            String scService = zTransTask.getService().toString();
            int nPriority = zTransTask.getPriority();
            String scStartTime = zTransTask.getStarttime();
            long lInterval = zTransTask.getInterval();
            String scEndTime = zTransTask.getEndtime();
            String scContext = zTransTask.getContext().toString();

            // With no pre-processor the task goes on unchanged; the same factory lookup is
            // repeated in mapFilesAndLoad to set the post-processor flag.
            if (pre != null)
            {
                zTaskLogger.debug("Pre processor for task is " + pre.getClass().getName());
                pre.setFileFilter(new FileFilter(m_ascSrcExts, "Translation Source Types File Filter"));
                zTaskLogger.debug("Added file filter to pre processor.");
                pre.preProcess(zTransTask);
                zTaskLogger.debug("Pre-processing of task complete");
            }
            else
                zTaskLogger.debug("Pre process for this task " + scService + " is not defined in " + "PostProcessor.xml");


            // fetch the root file name and other dependent files from the Translation Task

            String scRootFileName = rootTransData.getTranslationSrcInfo().getFilename();

            // ascDepFiles stays null when the root file name is null or empty; an empty name is
            // turned into null so the runnable gets no root file.
            String[] ascDepFiles = null;
            if (scRootFileName != null)
            {
                if (scRootFileName.length() == 0)
                {
                    scRootFileName = null;
                }
                else
                {
                    // For example srcdir /stage/t1 and file a.prt give /stage/t1/a.prt.
                    scRootFileName = zTransTask.getSrcdir() + File.separator + scRootFileName;
                    // Dependent files are only collected when a root file exists, and they are
                    // every other matching file in the source directory.
                    ascDepFiles = getDependentFiles(zTransTask, rootTransData, zTaskLogger);
                }
            }

            // Collect the translator options of the task
            HashMap<String, String> zOptionsMap = null;

            // With no translator options the map stays null and null is passed on; options with a
            // duplicate name keep the last value.
            TranslatorOptions zTransOptions = zTransTask.getTranslatorOptions();

            if (zTransOptions != null)
            {
                zOptionsMap = new HashMap<String, String>();
                Option[] azOption = zTransOptions.getOption();

                for (int i = 0; i < azOption.length; i++)
                {
                    String scKey = azOption[i].getName();
                    String scValue = azOption[i].getValue();

                    zOptionsMap.put(scKey, scValue);
                }
            }

            // Start a thread to submit translation task
            SubmitTransTaskRunnable zTaskRunnable = new SubmitTransTaskRunnable(m_scUserName, m_scUserId, scUserEmail, scProvider, scService, scTaskId,
                         nPriority, scStartTime, lInterval, scEndTime, scContext, scRootFileName, null,
                         ascDepFiles, m_zTransUtil, m_zFileServer, zOptionsMap, this, zTaskLogger);

            // The thread is started and the method returns without waiting, so failures inside the
            // runnable are not thrown to the caller.
            Thread zThread = new Thread(zTaskRunnable);
            zThread.start();
        }
        catch (Exception zExcept)
        {
            String scMsg = "An exception was thrown while trying to submit a " +
                         "translation task to the Translation Server. ";

            zTaskLogger.error(scMsg, zExcept);

            throw new Exception(scMsg + zExcept.getMessage());
        }
        finally
        {
            if (qLoggerCreated)
            {
                LoggerFactoryUtil.remove(scTaskId + LoggerFactoryUtil.getLoggerNameSuffix());
            }
        }

    } //submit


    /**
     * Writes the snapshot to srcdir plus separator plus id.xml, the same path submit uses when
     * qWriteTaskFile is true.
     */
    public void writeTaskXmlFile(TranslationTask zTransTask, ITaskLogger zTaskLogger)
    {
        m_zTaskUtil.writeTaskXmlFile(zTransTask, zTransTask.getSrcdir() +
                    File.separatorChar + zTransTask.getId() + ".xml", zTaskLogger);

    }


    /**
     * <p>Method called to initiate shutdown process
     */
    public void prepareExit()
    {
        // Pending tasks are saved before logout, and a logout failure is only logged, so shutdown
        // never stops at this point.
        m_zProcessLogger.debug("Preparing exit : saving pending tasks...");

        m_zTaskUtil.savePendingTasks(m_scTSHome);
        m_zProcessLogger.debug("Preparing exit : saved pending tasks.");

        try
        {
            logout();
        }
        catch (TranslationException zEx)
        {
            m_zProcessLogger.error("Logout failed: ", zEx);
        }
    }


    /**
     * <p>Returns Scheduler information
     * @return SchedulerInfo
     */
    public SchedulerInfo getSchedulerInfo() throws Exception
    {
        try
        {
            // Wraps the TranslationException in a plain Exception after logging it.
            return m_zTransUtil.getSchedulerInfo();
        }
        catch (TranslationException zEx)
        {
            m_zProcessLogger.error("getSchedulerInfo failed: ", zEx);

            throw new Exception(zEx);
        }
    }

    /**
     * <p>Called when a translation event is received.
     * @param zEvent
     *            (TranslationEvent)
     */
    public synchronized void onReport(TranslationEvent zEvent)
    {
        String scTaskId = zEvent.getTaskId();

        ITaskLogger zTaskLogger = getTaskLogger(scTaskId, zEvent.getMessage());

        zTaskLogger.trace("TranslationTaskManager::onReport TaskId: " + scTaskId,
                    0);

        TranslationTask zTask = getTask(scTaskId, zTaskLogger);

        if (zTask == null)
        {
            zTaskLogger.error("Task Object is null. Event Message is " + zEvent.getMessage());
            return;
        }

        boolean qProcessedByEventHandler = true;

        // When syncReport returns true the sync client has claimed the event, and the handler
        // call, download and logger removal below are all skipped.
        if (m_zSyncImpl != null)
        {
            qProcessedByEventHandler = !m_zSyncImpl.syncReport(zEvent, zTask);
        }

        if (qProcessedByEventHandler)
        {

            try
            {
                // Handler exceptions are only logged, so download processing and logger cleanup
                // still run.
                m_zEventHandler.onReport(zEvent, zTask);
            }
            catch (Exception zEx)
            {
                zTaskLogger.error("Error while sending message to event handler", zEx);
            }

            int nType = zEvent.getType();

            // Type 15 or any event flagged as an error triggers processDownload, and type 25
            // removes the task logger; other types only reach the event handler.
            if (nType == 15 || zEvent.isErrorEvent())
                processDownload(zEvent, zTaskLogger);

            if (nType == 25)
                LoggerFactoryUtil.remove(scTaskId + LoggerFactoryUtil.getLoggerNameSuffix());

        }

    }

    /**
     * Both processDone overloads end in mapFilesAndLoad and discard the task it returns.
     */
    public void processDone (FileProgressEvent zEvent,  ITaskLogger zTaskLogger)
    {
        processDone( zEvent.getTaskId() ,  zTaskLogger);
    }

    public void processDone (String scTaskId,  ITaskLogger zTaskLogger)
    {

        mapFilesAndLoad(scTaskId, zTaskLogger);
    }

    /**
     * Sets visdir to the destination directory and uses the pre-processor lookup only to set the
     * flag, without running it again. It then runs the post-processor and always removes the task
     * from the registry in finally, even on failure. It returns the task, now out of the registry,
     * or null when it cannot be found or reloaded.
     */
    public TranslationTask mapFilesAndLoad(String scTaskId, ITaskLogger zTaskLogger)
    {

        TranslationTask zTask = getTask(scTaskId, zTaskLogger);

        if (zTask == null)
        {
            zTaskLogger.error("Task Object is null for TaskId " + scTaskId);
            return null;
        }

        String scOutputDir = getDestDir(scTaskId);

        zTaskLogger.debug("Output Dir = " + scOutputDir);

        zTask.setVisdir(scOutputDir);

        try
        {
            // If the factory fails here, the error is logged and pre stays null, so the
            // post-processor gets the flag false.
            IPreProcessor pre = null;
            try
            {
                zTaskLogger.debug("Fetching pre processor for task to set PreProcess Flag.");

                pre = m_zProcessorFactory.getPreProcessor(zTask);
            }
            catch (Exception zEx)
            {
                zTaskLogger.error("Pre Process Factory Class could not be instantiated", zEx);
            }
            
            try
            {
                zTaskLogger.debug("Getting post processor for task...");
    
                IPostProcessor post = m_zProcessorFactory.getPostProcessor(zTask);
    
                if (post != null)
                {
                    zTaskLogger.info("Post Processor obtained " + post.getClass());
                    
                    // The flag is true whenever a pre-processor is configured for the task, the
                    // same check submit uses to decide whether to pre-process.
                    if(pre != null)
                    {
                        post.setPreProcessFlag(true);
                        zTaskLogger.debug("File Sanitization required while post processing as pre-processing done.");
                    }
                    else
                    { 
                        post.setPreProcessFlag(false);
                        zTaskLogger.debug("File Sanitization not required while post processing" +
                                    "as pre-processing not done.");
                    }
                    
                    
                    zTaskLogger.debug("Post Processing task...");
                    
                    post.postProcess(zTask);
    
                    zTaskLogger.debug("Post Processing task Complete");
                }
                else
                {
                    // A missing post-processor is only logged with resolution hints; the task is
                    // still removed and returned.
                    zTaskLogger.error("Problem:Post Processor not instantiated for " +
                                zTask.getService() + ".\n" +
                                "Resolution::1.Validate Post Processor exists for " + zTask.getService() +
                                " service in <HOME>/conf/PostProcessor.xml.\n" +
                                "2.Verify Post Processor class specified for " + zTask.getService() +
                                " service in <HOME>/conf/PostProcessor.xml is in classpath.\n");
                }
    
                zTaskLogger.info("Done processing TaskId " + scTaskId);
    
            }
            catch (Exception zEx)
            {
                zTaskLogger.error("Exception while post-processing translated task.", zEx);
            }
        }
        finally
        {
            // After removal, a later getTask for this id can only find the task by reloading its
            // XML snapshot.
            m_zTaskUtil.removeTask(scTaskId);
        }
        return zTask;
    }


    /**
     * <P>Process the file download error event
     * @param zEvent FileProgressEvent
     * @param zTaskLogger  ITaskLogger
     */
    protected void processError(FileProgressEvent zEvent, ITaskLogger zTaskLogger)
    {
        String scTaskId = zEvent.getTaskId();

        // Looks only in the registry, with no reload from disk and no DB info attached, so the
        // task must still be registered.
        TranslationTask zTask = m_zTaskUtil.getTask(scTaskId);

        try
        {
            TranslationEvent zTransEvent =
                  TranslationEvent.createTranslationEvent(
                                m_scUserName,
                                zTask.getUser().getEmail(),
                                m_scUserId,
                                scTaskId,
                                zTask.getProvider(),
                                zTask.getService().toString(),
                                null,
                                null,
                                zTask.getContext().toString(),
                                13,
                                null,
                                "Download of result files failed Message: " + zEvent.getMessage(),
                                null,
                                "FileServer");

            m_zEventHandler.onReport(zTransEvent, zTask);

        }
        finally
        {
            m_zTaskUtil.removeTask(scTaskId);
        }
    }


    /**
     * <p>FileServer reported error performing the given file operation.
     * Send the error message to the event handler and cleanup
     *
     * @param zEvent FileProgressEvent
     */
    public synchronized void error(FileProgressEvent zEvent)
    {
        String scTaskId = zEvent.getTaskId();

        TranslationTask zTask = m_zTaskUtil.getTask(scTaskId);

        try
        {
            String scMsg = "An error was reported by the file server while processing file " + zEvent.getFileName() +
                        " Event Message is " + zEvent.getMessage();

            ITaskLogger zTaskLogger = getTaskLogger(scTaskId, scMsg);

            zTaskLogger.error(scMsg);

            TranslationEvent zTransEvent =
                  TranslationEvent.createTranslationEvent(
                                m_scUserName,
                                zTask.getUser().getEmail(),
                                m_scUserId,
                                scTaskId,
                                zTask.getProvider(),
                                zTask.getService().toString(),
                                null,
                                null,
                                zTask.getContext().toString(),
                                13,
                                null,
                                "Download of result files failed Message: " + zEvent.getMessage(),
                                null,
                                "FileServer");

            m_zEventHandler.onReport(zTransEvent, zTask);

            zTaskLogger.info("FileServer download error - END. Removing TaskLogger.");
        }
        finally
        {
            m_zTaskUtil.removeTask(scTaskId);
            LoggerFactoryUtil.remove(scTaskId + LoggerFactoryUtil.getLoggerNameSuffix());
        }
    }


    /**
     * Checks the registry first, then the XML snapshot on disk, puts a reloaded task back into the
     * registry and attaches the shared DB info on every successful fetch.
     */
    private TranslationTask getTask(String scTaskId, ITaskLogger zTaskLogger)
    {
        TranslationTask zTask = m_zTaskUtil.getTask(scTaskId);

        // m_zTaskUtil.getTask(scTaskId) returns null once the task object
        // has been removed from TaskUtil. In that case the object is
        // re-loaded into the TaskUtil from the corresponding task-Id.xml file
        // that contains a snapshot of the TranslationTask Object.

        if (zTask == null)
        {
            // The path is getSrcDir's result joined straight to id.xml with no separator added,
            // for example getSrcDir("T1") + "T1.xml".
            String scTaskXmlFile = getSrcDir(scTaskId) + scTaskId + ".xml";
            File zTaskXmlFile = new File(scTaskXmlFile);

            if (zTaskXmlFile.exists())
            {
                zTaskLogger.debug("Task Object is null. Reloading the " +
                            "task object from file " + scTaskXmlFile);
                zTask = m_zTaskUtil.readTaskXmlFile(zTaskXmlFile.getAbsolutePath(), zTaskLogger);
            }

            if (zTask != null)
            {
                m_zTaskUtil.putTask(zTask);
            }
        }

        if (zTask != null)
        {
            zTaskLogger.debugHigh("Setting up the DB login " +
                        "and host infomation...");
            zTask.setDBInfo(m_zDbinfo);
        }

        return zTask;
    }


    /**
     * Get dependent files, if any, for the task
     * @param zTask
     * @param zTransData
     * @param zTaskLogger
     * @return Array of fully qualified files names - including path
     * @throws Exception if failed to get dependent files
     */
    private String[] getDependentFiles(TranslationTask zTask, TranslationData zTransData, ITaskLogger zTaskLogger) throws Exception
    {
        zTaskLogger.trace("TranslationTaskManager::getDependentFiles",
                    0);

        String scSrcDir = zTask.getSrcdir();

        if (scSrcDir == null || scSrcDir.length() == 0)
        {
            String scMsg = "Source files directory not specified - dir = " + scSrcDir;
            zTaskLogger.error(scMsg);
            throw new Exception(scMsg);
        }

        File srcDir = new File(scSrcDir);

        if (!srcDir.isDirectory())
        {
            String scMsg = "Wrong input for source directory - is not a directory!";
            zTaskLogger.error(scMsg);
            throw new Exception(scMsg);
        }

        String scPrimaryFileName = zTransData.getTranslationSrcInfo().getFilename();

        FileFilter zFileFilter = new FileFilter(m_ascSrcExts, "Translation Source Types File Filter");
        zTaskLogger.debug("File Filter instantiated for Translation Source Types ");

        File[] srcDirFiles = srcDir.listFiles(zFileFilter);

        List alDepFileNames = new ArrayList();

        zTaskLogger.debug("Dependent Files are");
        for (int i = 0; i < srcDirFiles.length; i++)
        {
            String scFileName = srcDirFiles[i].getName();

            // The root file is skipped by exact name match; for example a.prt, b.prt and
            // subdirectory sub with root a.prt give only srcdir/b.prt.
            if (!scFileName.equals(scPrimaryFileName) && !srcDirFiles[i].isDirectory())
            {
                String scDepFile = scSrcDir + File.separator + scFileName;
                alDepFileNames.add(scDepFile);

                zTaskLogger.debug(scDepFile);
            }
        }

        // toArray fills this one-slot array when the list has exactly one entry and allocates a
        // new array for larger lists; it is only called when the list is non-empty, so the result
        // length always equals the list size.
        String[] typedArray = new String[1];
        String[] ret = null;
        if (alDepFileNames.size() > 0)
        {
            zTaskLogger.debug("Total dependent files existing = " + alDepFileNames.size());
            ret = (String[]) alDepFileNames.toArray(typedArray);
        }

        zTaskLogger.trace("getDependentFiles - END", 0);

        return ret;
    }

}
