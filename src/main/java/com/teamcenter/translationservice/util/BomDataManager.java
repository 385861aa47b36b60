/*
 * Loads a list of BomData from a BOM file through an IBomReaderWriter class chosen by name, and
 * keeps trace, debug and warning logs as strings that callers fetch. A manager is built with the
 * file name and optionally a reader class name. initialise() or initialise(previewBomDataList)
 * then creates the reader by reflection and replaces listBomData with what it reads. debugLog
 * appends a listing of all the files to the debug log and returns the whole log, so calling it
 * twice lists the files twice.
 */
package com.teamcenter.translationservice.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public  class BomDataManager
{
    /**
     * Starts empty, so getListBomData and debugLog see an empty list until an initialise call
     * succeeds.
     */
    protected List<BomData> listBomData = new ArrayList<BomData>();
    /**
     * Each log only grows: methods append lines ending in a newline, and nothing clears them.
     */
    protected String logTrace = "";
    protected String logDebug = "";
    protected String logWarn = "";
    protected String bomFileName;
    /**
     * Fully qualified name of the reader class used when the one-argument constructor is called;
     * the two-argument constructor overrides it.
     */
    protected String bomReaderWriterClass="com.teamcenter.translationservice.util.DefaultBomFileReaderWriter";
    
    public BomDataManager(String bomFile)
    {
        logTrace=logTrace.concat("BomDataManager::constructor(bomFile)\n");
        bomFileName= bomFile;
        logDebug=logDebug.concat("Bom File Name = "+ bomFileName + "\n");
    }

    /**
     * The class name is not checked here; a bad name fails only when initialise runs.
     */
    public BomDataManager(String bomFile,String bomReaderWriterClass)
    {
        logTrace=logTrace.concat("BomDataManager::constructor(bomFile,bomReaderWriterClass)\n");
        bomFileName= bomFile;
        logDebug=logDebug.concat("Bom File Name = "+ bomFileName + "\n");
        this.bomReaderWriterClass= bomReaderWriterClass;
        logDebug=logDebug.concat("Bom reader writer class = "+ bomReaderWriterClass + "\n");
        
    }

    /**
     * Creates the reader by class name through its public no-argument constructor and then reads
     * bomFileName. Each of the three reflection failures adds a line to the warning log and throws
     * a plain Exception whose message is the whole warning log so far, so earlier warnings appear
     * again in it. Exceptions thrown by readBomData are not caught here.
     */
    public void initialise() throws Exception
    {
        logTrace=logTrace.concat("BomDataManager::initialise()\n");
        IBomReaderWriter  bomReaderWriter = null;
        try
        {
                bomReaderWriter = (IBomReaderWriter)Class.forName(bomReaderWriterClass).newInstance() ;
        }
        catch ( java.lang.InstantiationException zExcept )
        {
                logWarn = logWarn.concat("An exception was thrown while trying to instantiate bomReaderWriter class = "+bomReaderWriterClass+ "\n" );
                throw new Exception(logWarn);
        }
        catch ( java.lang.IllegalAccessException zExcept )
        {
                logWarn = logWarn.concat("An IllegalAccess exception was thrown while trying to instantiate a bomReaderWriter class = "+bomReaderWriterClass+ "\n" );
                throw new Exception(logWarn);
        }
        catch ( java.lang.ClassNotFoundException zExcept )
        {
                logWarn = logWarn.concat("A ClassNotFound exception was thrown while trying to instantiate a bomReaderWriter class = "+bomReaderWriterClass + "\n");
                throw new Exception(logWarn);
        }

        // Replaces the whole list with the reader's result rather than adding to it.
        listBomData = bomReaderWriter.readBomData(bomFileName);
    }

    public List<BomData> getListBomData()
    {
        return listBomData;
    }
    
    /**
     * Same reflection steps and warnings as initialise(), but passes previewBomDataList to the
     * reader together with the file name.
     */
    public void initialise(List<BomData> previewBomDataList) throws Exception
    {
        logTrace=logTrace.concat("BomDataManager::initialise(previewBomDataList)\n");
        IBomReaderWriter  bomReaderWriter = null;
        try
        {
                bomReaderWriter = (IBomReaderWriter)Class.forName(bomReaderWriterClass).newInstance() ;
        }
        catch ( java.lang.InstantiationException zExcept )
        {
                logWarn = logWarn.concat("An exception was thrown while trying to instantiate bomReaderWriter class = "+bomReaderWriterClass+ "\n" );
                throw new Exception(logWarn);
        }
        catch ( java.lang.IllegalAccessException zExcept )
        {
                logWarn = logWarn.concat("An IllegalAccess exception was thrown while trying to instantiate a bomReaderWriter class = "+bomReaderWriterClass+ "\n" );
                throw new Exception(logWarn);
        }
        catch ( java.lang.ClassNotFoundException zExcept )
        {
                logWarn = logWarn.concat("A ClassNotFound exception was thrown while trying to instantiate a bomReaderWriter class = "+bomReaderWriterClass +"\n");
                throw new Exception(logWarn);
        }

        listBomData = bomReaderWriter.readBomData(bomFileName, previewBomDataList);
    }
    
    /**
     * Walks each BomData and lists its inputs first, then its outputs. A String output is listed
     * as an output file; an IVisToPreviewObj output is listed as its vis files followed by its
     * preview files. Outputs of any other type are not listed.
     */
    public String debugLog()
    {
        logTrace=logTrace.concat("BomDataManager::debugLog()\n");
        Iterator<BomData> iterator = listBomData.iterator();
        logDebug=logDebug.concat("**** Translator BOM Listing *******\n");
        while(iterator.hasNext())
        {
            BomData bomdata= iterator.next();
    
            List<String> listInputValues = bomdata.getInputVector();
            Iterator<String> inputIterator = listInputValues.iterator();
            while(inputIterator.hasNext())
            {            
                logDebug=logDebug.concat("Input file : "+ inputIterator.next()+"\n");
            }
    
            List<Object> listOutputValues = bomdata.getOutputVector();
            Iterator<Object> outputIterator = listOutputValues.iterator();
            while(outputIterator.hasNext())
            {
                Object obj = outputIterator.next();
                if(obj instanceof String)
                    logDebug=logDebug.concat("Output file : "+ obj+"\n");
                
                if(obj instanceof IVisToPreviewObj)
                {
                    IVisToPreviewObj visandPrevFile=(IVisToPreviewObj)obj;
                    // Iterate th visfiles list
                    List<String> listVisfiles = visandPrevFile.getVisFiles();
                    Iterator<String> visFilesIterator = listVisfiles.iterator();
                    while(visFilesIterator.hasNext())
                    {
                        logDebug=logDebug.concat("Vis file : "+ visFilesIterator.next() +"\n");
                    }
                    
                    // Iterate th preview list
                    List<String> listPreviewfiles = visandPrevFile.getPreviewFiles();
                    Iterator<String> previewFilesIterator = listPreviewfiles.iterator();
                    while(previewFilesIterator.hasNext())
                    {
                                logDebug=logDebug.concat("Preview file :" + previewFilesIterator.next() + "\n");
                    }

                }
            }   
        }
        return logDebug;
    }

    /**
     * Records this call in the trace log before returning it, so the returned text ends with this
     * call.
     */
    public String traceLog()
    {
        logTrace=logTrace.concat("BomDataManager::traceLog()\n");
        return logTrace;
    }

    /**
     * Returns the warning log, while the call itself is recorded in the trace log.
     */
    public String warnLog()
    {
        logTrace=logTrace.concat("BomDataManager::warnLog()\n");
        return logWarn;
    }

	


}
