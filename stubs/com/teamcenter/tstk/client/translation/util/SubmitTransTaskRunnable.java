/*
 * Stand-in for the Translation Server toolkit's submit runnable: uploads the files of a task
 * through the file server, then submits the task to the Translation Server stand-in.
 */
package com.teamcenter.tstk.client.translation.util;

import com.teamcenter.tstk.server.fileserver.FileServer;
import com.teamcenter.tstk.server.translation.TranslationServer;
import com.teamcenter.tstk.util.log.ITaskLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SubmitTransTaskRunnable implements Runnable
{
    private final String m_scUserId;
    private final String m_scProvider;
    private final String m_scService;
    private final String m_scTaskId;
    private final int m_nPriority;
    private final String m_scRootFile;
    private final List<String> m_zFiles = new ArrayList<String>();
    private final TranslationServer m_zTransUtil;
    private final FileServer m_zFileServer;
    private final HashMap<String, String> m_zOptions;
    private final TranslationServerUtil m_zListener;
    private final ITaskLogger m_zTaskLogger;

    /**
     * The user name, email, times, interval and context are the Translation Server's scheduling
     * data, which the stand-in does not use.
     */
    public SubmitTransTaskRunnable(String scUserName, String scUserId, String scEmail, String scProvider,
            String scService, String scTaskId, int nPriority, String scStartTime, long lInterval, String scEndTime,
            String scContext, String scRootFile, String scDataFile, String[] ascDepFiles, TranslationServer zTransUtil,
            FileServer zFileServer, HashMap<String, String> zOptions, TranslationServerUtil zListener,
            ITaskLogger zTaskLogger)
    {
        m_scUserId = scUserId;
        m_scProvider = scProvider;
        m_scService = scService;
        m_scTaskId = scTaskId;
        m_nPriority = nPriority;
        m_scRootFile = scRootFile;
        for (String scFile : new String[] { scRootFile, scDataFile })
        {
            if (scFile != null)
                m_zFiles.add(scFile);
        }
        if (ascDepFiles != null)
            m_zFiles.addAll(Arrays.asList(ascDepFiles));
        m_zTransUtil = zTransUtil;
        m_zFileServer = zFileServer;
        m_zOptions = zOptions;
        m_zListener = zListener;
        m_zTaskLogger = zTaskLogger;
    }

    public void run()
    {
        for (String scFile : m_zFiles)
        {
            if (m_zFileServer.upload(m_scTaskId, scFile, m_zListener))
                m_zTaskLogger.debug("Uploaded " + scFile);
            else
                m_zTaskLogger.error("Upload of " + scFile + " failed");
        }
        m_zTransUtil.submit(m_scUserId, m_scTaskId, m_scService, m_scProvider, m_nPriority, m_zOptions,
                m_scRootFile != null ? new File(m_scRootFile).getName() : null);
        m_zTaskLogger.info("Task " + m_scTaskId + " submitted to the Translation Server");
    }
}
