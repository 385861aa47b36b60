/*
 * Stand-in for the Translation Server toolkit's client base class: it makes the objects that
 * reach the Translation Server stand-in (which runs inside the client), logs in and out, and
 * downloads the results of a task. DispatcherServer.URL is only recorded and logged. Settings:
 * TranslationServer.Dir, the stand-in's folder (default: the folder "server" in Staging.Dir), and
 * TranslationServer.Delay, the milliseconds a task waits before it is worked (default 0).
 */
package com.teamcenter.tstk.client.translation.util;

import com.teamcenter.tstk.server.fileserver.FileServer;
import com.teamcenter.tstk.server.fileserver.event.FileProgressEvent;
import com.teamcenter.tstk.server.translation.TranslationException;
import com.teamcenter.tstk.server.translation.TranslationServer;
import com.teamcenter.tstk.util.event.TranslationEvent;
import com.teamcenter.tstk.util.log.IProcessLogger;
import com.teamcenter.tstk.util.log.ITaskLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public abstract class TranslationServerUtil
{
    protected IProcessLogger m_zProcessLogger;
    protected String m_scUserName;
    protected String m_scUserId;
    protected String m_scStagingDir;
    protected String m_scServerURL;
    protected TranslationServer m_zTransUtil;
    protected FileServer m_zFileServer;
    private final Properties m_zProps;

    public TranslationServerUtil(Properties zProps, String scUserName, IProcessLogger zProcessLogger)
    {
        m_zProps = zProps;
        m_scUserName = scUserName;
        m_zProcessLogger = zProcessLogger;
    }

    public void createTransObjects(String scURL, String scStagingDir) throws TranslationException
    {
        m_scServerURL = scURL;
        m_zProcessLogger.info("Translation Server URL: " + scURL + " (served by the stand-in inside the client)");

        File zServerDir = new File(m_zProps.getProperty("TranslationServer.Dir", scStagingDir + File.separator + "server"));
        if (!zServerDir.isDirectory() && !zServerDir.mkdirs())
            throw new TranslationException("Cannot create the Translation Server folder " + zServerDir);

        m_zFileServer = new FileServer(zServerDir);
        m_zTransUtil = new TranslationServer(m_zFileServer,
                Long.parseLong(m_zProps.getProperty("TranslationServer.Delay", "0").trim()), m_zProcessLogger);
    }

    public void login(String scUserName, String scPassword) throws TranslationException
    {
        m_zTransUtil.login(scUserName);
    }

    public void logout() throws TranslationException
    {
        if (m_zTransUtil == null)
            throw new TranslationException("Not connected to the Translation Server");
        m_zTransUtil.logout(m_scUserName);
    }

    /** Returns the task's logger, made again if it was removed */
    public ITaskLogger getTaskLogger(String scTaskId, String scMessage)
    {
        return LoggerFactoryUtil.getFirstTaskLogger(LoggerFactoryUtil.getCategory(), scTaskId,
                scTaskId + LoggerFactoryUtil.getLogFileSuffix(), scTaskId + LoggerFactoryUtil.getLoggerNameSuffix());
    }

    /** Staging.Dir/taskId/, with the trailing separator */
    public String getSrcDir(String scTaskId)
    {
        return m_scStagingDir + File.separator + scTaskId + File.separator;
    }

    /** The task's results folder, Staging.Dir/taskId/results */
    public String getDestDir(String scTaskId)
    {
        return getSrcDir(scTaskId) + "results";
    }

    /** Downloads the results of the event's task, then hands them to processDone */
    public void processDownload(TranslationEvent zEvent, ITaskLogger zTaskLogger)
    {
        String scTaskId = zEvent.getTaskId();
        String scDestDir = getDestDir(scTaskId);
        try
        {
            m_zFileServer.download(scTaskId, new File(scDestDir));
            zTaskLogger.info("Results downloaded to " + scDestDir);
            processDone(new FileProgressEvent(scTaskId, scDestDir, "Download done"), zTaskLogger);
        }
        catch (IOException zEx)
        {
            zTaskLogger.error("Download of results failed", zEx);
            processError(new FileProgressEvent(scTaskId, scDestDir, zEx.getMessage()), zTaskLogger);
        }
    }

    public abstract void processDone(FileProgressEvent zEvent, ITaskLogger zTaskLogger);

    protected abstract void processError(FileProgressEvent zEvent, ITaskLogger zTaskLogger);

    /** Called by the file server when a file operation fails */
    public abstract void error(FileProgressEvent zEvent);
}
