/*
 * Finds the preview file for a vis file from a preview BOM file kept in the task's vis directory.
 * initialise must run before getPreviewFile: it switches to the task's logger, takes the BOM file
 * name from the post processor configuration and loads the entries through BomDataManager. Each
 * entry pairs its first input item, a vis file name, with its first output item, the preview file.
 */
package com.teamcenter.translationservice.process;

import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.translationservice.util.BomData;
import com.teamcenter.translationservice.util.BomDataManager;
import com.teamcenter.tstk.util.log.ITaskLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * this class will be used by post processor to set output preview file
 */
public class BomPreviewMapper
{
    protected ITaskLogger           m_zTaskLogger = LoggerFactoryUtil.getDefaultTaskLogger();
    protected String                previewBomFileName;

    /**
     * Empty until initialise succeeds; a failed load keeps the previous list, so lookups on a
     * fresh mapper then return null.
     */
    protected List                  listPreviewBomData = new ArrayList();

    /** Sets the name of the BOM preview file as specified in the post processor configuration */
    public void setPreviewBomFileName()
    {
        m_zTaskLogger.trace("BomPreviewMapper::setPreviewBomFileName", 0);

        // Read from the shared post processor parser under the "previewfile" key; surrounding
        // spaces are trimmed. A null name is only logged, and initialise still builds a path from
        // it.
        previewBomFileName = ProcessorFactory.m_zPostProcessorXmlParser.getDefaultBomFileName("previewfile");
        if (previewBomFileName != null)
            previewBomFileName = previewBomFileName.trim();
        else
            m_zTaskLogger.error(" Preview Bom File Name is not specified in config file");

        m_zTaskLogger.info(" Preview Bom File Name = " + previewBomFileName);
    }

    /** Reads the preview BOM file from the vis directory and refreshes the BOM data item list. */
    public void initialise(TranslationTask zTask)
    {
        // From here on this mapper logs to the task's own logger.
        m_zTaskLogger = LoggerFactoryUtil.getTaskLogger(zTask.getId() + LoggerFactoryUtil.getLoggerNameSuffix());
        m_zTaskLogger.trace("BomPreviewMapper::initialise", 0);
        BomDataManager bomManager = null;
        try
        {
            m_zTaskLogger.debug("Preview flag On ");
            setPreviewBomFileName();
            // The BOM file is expected directly in the vis directory, not in a subfolder.
            bomManager = new BomDataManager(zTask.getVisdir() + File.separator + previewBomFileName);
            bomManager.initialise();
            listPreviewBomData = bomManager.getListBomData();
            m_zTaskLogger.debug("Preview Bom file read and list is updated");
        }
        catch (Exception zEx)
        {
            // Any failure while reading is logged and swallowed, and the list stays as it was.
            m_zTaskLogger.error("Preview Bom File not found", zEx);
        }
    }

    /** Return preview file according to input file name */
    public String getPreviewFile(String scFileName)
    {
        m_zTaskLogger.trace("BomPreviewMapper::getPreviewFile", 0);

        String previewFile = null;
        for (Iterator iterator = listPreviewBomData.iterator(); iterator.hasNext();)
        {
            BomData bomData = (BomData) iterator.next();
            // Matching is case-insensitive on the first input item only, and the first match wins:
            // an entry "Sub/Bolt.jt" answers a query "sub/bolt.jt".
            String visFileName = bomData.getInputVector().get(0);
            if (visFileName.equalsIgnoreCase(scFileName))
            {
                previewFile = (String) bomData.getOutputVector().get(0);
                break;
            }
        }
        m_zTaskLogger.info("Using BOM Mapping for preview file inside getPreviewFile");
        return previewFile;
    }
}
