/*
 * Keeps the translation tasks of this process in memory, keyed by task id, along with a per-task
 * index of each task's TranslationData by its own id, and saves them to and restores them from XML
 * files with Castor. One shared instance comes from instance(). putTask assigns an id when one is
 * missing, stores the task and rebuilds its data index, and removeTask drops both entries, so the
 * two maps stay keyed by the same task ids. savePendingTasks writes every stored task to
 * <home>/tasks/<id>.xml, and readPendingTasks later loads each XML file there back through putTask
 * and deletes it once it has been read. The static helpers read or write one task file, and find
 * or append user-defined attributes and mapped result files in a task's source info and
 * database-map info.
 */
package com.teamcenter.translationservice.task;

import com.teamcenter.translationservice.util.FileFilter;
import com.teamcenter.tstk.util.log.IProcessLogger;
import com.teamcenter.tstk.util.log.ITaskLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class TranslationTaskUtil
{
    /**
     * Maps a task id to its TranslationTask, using the same keys as mTranslationDataMap.
     */
    private HashMap mTaskMap;
    /**
     * Maps a task id to a HashMap from TranslationData id to TranslationData, built from the
     * task's data list by initTranslationDataMapForTask.
     */
    private HashMap mTranslationDataMap;

    /**
     * Extension list handed to the FileFilter that readPendingTasks uses to pick files in the
     * tasks directory.
     */
    private static String [] XML_EXTS = { ".xml" };
    private static TranslationTaskUtil mInstance = null;

    /**
     * Starts as the default process logger; the constructor replaces it with the logger named by
     * getMainLoggerName().
     */
    private IProcessLogger m_zTSLogger = LoggerFactoryUtil.getDefaultProcessLogger();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TranslationTaskUtil instance()
    {
        if ( mInstance == null )
            mInstance = new TranslationTaskUtil();

        return mInstance;
    }

    private TranslationTaskUtil()
    {
        mTaskMap = new HashMap();

        mTranslationDataMap = new HashMap();

        //Initialize the internal Logger
        this.m_zTSLogger = LoggerFactoryUtil.getProcessLogger( LoggerFactoryUtil.getMainLoggerName() );

    }

    /**
     * Stores the task under its id, replacing any task already stored with that id, and rebuilds
     * its TranslationData index. A null or empty id is first replaced with a time-based id from
     * getUniqueTaskId and written back into the task, so later saves and lookups use that id.
     */
    public void putTask(TranslationTask task)
    {
        String taskId = task.getId();
        if (taskId == null || taskId.equals(""))
        {
            taskId = getUniqueTaskId();
            task.setId(taskId);
        }

        mTaskMap.put(taskId, task);
        this.initTranslationDataMapForTask(task);
    }

    /**
     * Returns null when no task is stored under this id.
     */
    public TranslationTask getTask(String id)
    {
        return (TranslationTask) mTaskMap.get(id);
    }

    /**
     * Drops the task and its data index together; an unknown id leaves both maps unchanged.
     */
    public void removeTask(String id)
    {
        mTaskMap.remove(id);
        mTranslationDataMap.remove(id);
    }

    /**
     * Looks up the task's data index first, so it returns null both for an unknown task id and for
     * a data id that the task does not contain.
     */
    public TranslationData getTranslationData(String taskId, String transDataId)
    {
        TranslationData transData = null;

        HashMap transDataMap = (HashMap) mTranslationDataMap.get(taskId);
        if (transDataMap != null)
        {
            transData = (TranslationData) transDataMap.get(transDataId);
        }

        return transData;
    }

    /**
     * Resolves the data element that the task's TranslationDataRef points to through the index
     * built by putTask, so the result is null for a task that was never passed to putTask.
     */
    public TranslationData getRootTranslationData(TranslationTask task)
    {
        TranslationData rootData = null;

        String taskId = task.getId();
        String rootDataId = task.getTranslationDataRef().getId();
        rootData = getTranslationData(taskId, rootDataId);

        return rootData;
    }

    /**
     * Writes every stored task to <scTSHome>/tasks/<taskId>.xml. An I/O, validation or marshal
     * error is logged, and because one try block wraps the whole loop, tasks after the failing one
     * are not written in that call.
     */
    public void savePendingTasks(String scTSHome)
    {
        try
        {
            String tasksDirName = scTSHome + File.separator + "tasks";
            File tasksDir = new File ( tasksDirName );
            // mkdir creates only the last path element; its result is ignored, so an existing
            // directory is fine.
            tasksDir.mkdir();

            Set keySet = mTaskMap.keySet();
            Iterator iter = keySet.iterator();
            while (iter.hasNext())
            {
                String taskId = (String)iter.next();
                TranslationTask task = (TranslationTask)mTaskMap.get(taskId);

                // Example: task id abc under home ts gives ts/tasks/abc.xml on a system whose
                // separator is /.
                String outFile = tasksDirName + File.separator + taskId + ".xml";

                FileWriter zWriter = new FileWriter(outFile);
                try
                {
                    Marshaller.marshal(task, zWriter);
                }
                finally
                {
                    // Closing in finally releases the file even when marshalling throws.
                    zWriter.close();
                }
            }
        }
        catch (IOException zExcept)
        {
            m_zTSLogger.error( "IOException: ", zExcept );
        }
        catch (ValidationException zExcept)
        {
            m_zTSLogger.error( "ValidationException: ", zExcept );
        }
        catch (MarshalException zExcept)
        {
            m_zTSLogger.error( "MarshalException: ", zExcept );
        }
    }

    /**
     * Loads each task file from <scTSHome>/tasks back into memory through putTask and then deletes
     * that file. Returns at once when the directory does not exist. Errors are caught and logged
     * per file, so one unreadable file does not stop the others, and that file is kept because its
     * delete is skipped.
     */
    public void readPendingTasks(String scTSHome)
    {
        String tasksDirName = scTSHome + File.separator + "tasks";
        File tasksDir = new File ( tasksDirName );
        if ( tasksDir.exists() == false )
            return;

        FileFilter fileFilter = new FileFilter ( XML_EXTS, "XMLFileFilter" );
        File [] taskFiles = tasksDir.listFiles ( fileFilter );
        for ( int i = 0; i < taskFiles.length; i++ )
        {
            try
            {
                FileReader reader = new FileReader( taskFiles [ i ] );
                try
                {
                    // Going through putTask stores the task and also rebuilds its data index; a
                    // file with an empty id gets a new time-based id.
                    TranslationTask transTask = ( TranslationTask ) Unmarshaller.unmarshal( TranslationTask.class, reader );
                    this.putTask ( transTask );
                }
                finally
                {
                    reader.close();
                }
                // Runs only after a successful load and close, so a file is removed only once its
                // task is in memory.
                taskFiles[i].delete();
            }
            catch ( java.io.FileNotFoundException zExcept )
            {
                m_zTSLogger.error( "FileNotFound Excpetion was thrown while trying to read the task file: ", zExcept );
            }
            catch ( IOException zExcept )
            {
                m_zTSLogger.error( "IOException: ", zExcept );
            }
            catch ( org.exolab.castor.xml.ValidationException zExcept )
            {
                m_zTSLogger.error( " A validation exception was thrown while trying to unmarshall the passed in XML task : ", zExcept );
            }
            catch ( org.exolab.castor.xml.MarshalException zExcept )
            {
                m_zTSLogger.error( " A Marshal exception was thrown while trying to unmarshall the passed in XML task : ", zExcept );
            }
        }
    }

    /**
     * Writes a task object to a XML file using Castor
     *
     * @param    zTask               TranslationTask object
     * @param    scTaskXmlFile       Path to the Xml File the task is written to
     * @param    zTaskLogger         Task Logger
     */
    public static void writeTaskXmlFile( TranslationTask zTask, String scTaskXmlFile, ITaskLogger zTaskLogger )
    {
        zTaskLogger.trace( "TranslationTaskUtil::writeTaskXmlFile", 0 );

        // Any exception, including a failure to open the file, is logged to the task logger and
        // not rethrown, so the caller gets no sign of failure.
        try
        {
            // + Create a file writer object
            FileWriter zWriter = new FileWriter( scTaskXmlFile );

            try
            {
                // + Convert the task to a xml document.
                Marshaller.marshal( zTask, zWriter );        
            }
            finally
            {
                // + Flush and close the file
                zWriter.close();
            }
            zTaskLogger.debug( "Done writing task xml file " + scTaskXmlFile );
        }
        catch ( Exception zExcept )
        {
            zTaskLogger.error( "Exception while writing task xml file " + scTaskXmlFile, zExcept );
        }
    }

    /**
     * Reads a task object from a XML file using Castor
     *
     * @param    scTaskXmlFile       Path to Xml File that contains a TranslationTask
     * @param    zTaskLogger         Task Logger
     */
    public static TranslationTask readTaskXmlFile( String scTaskXmlFile, ITaskLogger zTaskLogger )
    {
        zTaskLogger.trace( "TranslationTaskUtil::readTaskXmlFile", 0 );

        // Stays null when the file cannot be opened or parsed; the error is logged to the task
        // logger and null is returned.
        TranslationTask zTransTask = null;
        try
        {
            FileReader reader = new FileReader( scTaskXmlFile );
            try
            {
                zTransTask = ( TranslationTask ) Unmarshaller.unmarshal( TranslationTask.class, reader );
            }
            finally
            {
                reader.close();
            }
            zTaskLogger.debug( "Done reading task xml file " + scTaskXmlFile );
        }
        catch ( Exception zExcept )
        {
            zTaskLogger.error( "Exception while reading task xml file " + scTaskXmlFile, zExcept );
        }
        return zTransTask;
    }
    
    /**
     * Builds a fresh map from each TranslationData id to its element, in task order, so if two
     * elements share an id the later one wins. Any older index for this task id is replaced.
     */
    private void initTranslationDataMapForTask( TranslationTask task )
    {
        HashMap transDataMap = new HashMap();
        for (int i = 0; i < task.getTranslationDataCount(); ++i)
        {
            TranslationData transData = task.getTranslationData(i);
            transDataMap.put(transData.getId(), transData);
        }

        // Drops any index left from an earlier putTask of the same id before the new one is
        // stored.
        if ( mTranslationDataMap.get(task.getId()) != null )
            mTranslationDataMap.remove(task.getId());

        mTranslationDataMap.put(task.getId(), transDataMap);
    }
    
    /**
     * Uses the current time in milliseconds as the id and steps it up by one until no stored task
     * has that key. Example: at time 1000 with tasks 1000 and 1001 stored, the loop advances twice
     * and returns 1002.
     */
    private String getUniqueTaskId()
    {
        Date date = new Date();
        while ( mTaskMap.containsKey( Long.toString( date.getTime() ) ) )
            date.setTime( date.getTime() + 1 );

        return Long.toString(date.getTime());
    }


    /**
     * Collects the value of every user-defined attribute named scUserDefKey across the source info
     * items, in item order. Items without a UserDefAttribute are skipped, an empty list means no
     * match, and repeated names give several values.
     */
    public static List getUserAttrValue ( TranslationSrcInfo zSrcInfo, String scUserDefKey )
    {
        int iCount = zSrcInfo.getTranslationSrcInfoItemCount();
        List zValueList = new ArrayList ();

        for ( int i=0; i<iCount; i++ )
        {
            UserDefAttribute   zUserDefAttribute   = zSrcInfo.getTranslationSrcInfoItem(i).getUserDefAttribute();

            if ( zUserDefAttribute != null )
            {
                if ( zUserDefAttribute.getName().equals(scUserDefKey) == true )
                    zValueList.add(zUserDefAttribute.getValue());
            }
        }

        return(zValueList);
    }

    /**
     * Always appends a new item holding the attribute, even when the key already exists, so
     * getUserAttrValue then returns every value set for that key.
     */
    public static void setUserAttrValue ( TranslationSrcInfo zSrcInfo, String scUserDefKey, String scUserDefValue  )
    {
        UserDefAttribute   zUserDefAttribute   = new UserDefAttribute();

        zUserDefAttribute.setName(scUserDefKey);
        zUserDefAttribute.setValue(scUserDefValue);

        TranslationSrcInfoItem  zTransSrcInfoItem = new TranslationSrcInfoItem();
        zTransSrcInfoItem.setUserDefAttribute(zUserDefAttribute);

        zSrcInfo.addTranslationSrcInfoItem(zTransSrcInfoItem);
    }

    /**
     * Returns the names of the mapped files whose type equals scResultFileType, in item order;
     * items without a MappedFile are skipped.
     */
    public static List getMapperResults ( TranslationDBMapInfo zDbMapInfo, String scResultFileType )
    {
        int iCount = zDbMapInfo.getTranslationDBMapInfoItemCount();
        List zValueList = new ArrayList ();

        for ( int i=0; i<iCount; i++ )
        {
            MappedFile   zMappedFile   = zDbMapInfo.getTranslationDBMapInfoItem(i).getMappedFile();

            if ( zMappedFile != null )
            {
                if ( zMappedFile.getType().equals(scResultFileType) == true )
                    zValueList.add(zMappedFile.getName());
            }
        }

        return(zValueList);
    }

    /**
     * Appends a new item holding one MappedFile with the given name and type; earlier entries of
     * the same type are kept.
     */
    public static void setMapperResults ( TranslationDBMapInfo zDbMapInfo,
                                          String scResultFileType,
                                          String scResultFileName )
    {
        MappedFile   zMappedFile   = new MappedFile();

        zMappedFile.setName(scResultFileName);
        zMappedFile.setType(scResultFileType);

        TranslationDBMapInfoItem zTransDBMapInfoItem = new TranslationDBMapInfoItem();
        zTransDBMapInfoItem.setMappedFile(zMappedFile);

        zDbMapInfo.addTranslationDBMapInfoItem(zTransDBMapInfoItem);
    }

    /**
     * Same lookup as the TranslationSrcInfo overload, but over the database-map info items, which
     * can hold either a MappedFile or a UserDefAttribute.
     */
    public static List getUserAttrValue ( TranslationDBMapInfo zDbMapInfo, String scUserDefKey )
    {
        int iCount = zDbMapInfo.getTranslationDBMapInfoItemCount();
        List zValueList = new ArrayList ();

        for ( int i=0; i<iCount; i++ )
        {
            UserDefAttribute   zUserDefAttribute   = zDbMapInfo.getTranslationDBMapInfoItem(i).getUserDefAttribute();

            if ( zUserDefAttribute != null )
            {
                if ( zUserDefAttribute.getName().equals(scUserDefKey) == true )
                    zValueList.add(zUserDefAttribute.getValue());
            }
        }

        return(zValueList);
    }

    /**
     * Appends a new item with only the attribute set, next to any existing entries that have the
     * same key.
     */
    public static void setUserAttrValue ( TranslationDBMapInfo zDbMapInfo, String scUserDefKey, String scUserDefValue  )
    {
        UserDefAttribute   zUserDefAttribute   = new UserDefAttribute();

        zUserDefAttribute.setName(scUserDefKey);
        zUserDefAttribute.setValue(scUserDefValue);

        TranslationDBMapInfoItem  zTransDBMapInfoItem = new TranslationDBMapInfoItem();
        zTransDBMapInfoItem.setUserDefAttribute(zUserDefAttribute);

        zDbMapInfo.addTranslationDBMapInfoItem(zTransDBMapInfoItem);
    }
}
