/*
 * Stand-in for the Translation Server, which schedules translations on other machines and is not
 * rebuilt here; it runs inside the client. It works each task on its own thread after a delay and
 * reports each change of the task's state to the listener of the task's user id. Its translation
 * writes, for each uploaded file n.e, n.jt and n.jpg (copies of the input), a vis BOM (each input,
 * ":", its .jt, ";") and a preview BOM (each .jt, ":", its .jpg, ";").
 */
package com.teamcenter.tstk.server.translation;

import static com.teamcenter.translationservice.TranslationServiceConstants.ERRORED;
import static com.teamcenter.translationservice.TranslationServiceConstants.FINISHED;
import static com.teamcenter.translationservice.TranslationServiceConstants.SCHEDULED;
import static com.teamcenter.translationservice.TranslationServiceConstants.SUBMITTED;
import static com.teamcenter.translationservice.TranslationServiceConstants.WAITING;
import static com.teamcenter.translationservice.TranslationServiceConstants.ascSTATUS;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import com.teamcenter.tstk.server.fileserver.FileServer;
import com.teamcenter.tstk.server.translation.event.TranslationListener;
import com.teamcenter.tstk.util.event.TranslationEvent;
import com.teamcenter.tstk.util.jmx.scheduler.impl.SchedulerInfo;
import com.teamcenter.tstk.util.log.IProcessLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TranslationServer
{
    /** The names of the BOM files, as PostProcessor.xml gives them for visfile and previewfile */
    public static final String VIS_BOM = "vis.bom";
    public static final String PREVIEW_BOM = "preview.bom";

    private static final int[] s_anStates = { SUBMITTED, WAITING, SCHEDULED, FINISHED, ERRORED };

    private final FileServer m_zFileServer;
    private final long m_lDelay;
    private final IProcessLogger m_zLogger;
    private final Map<String, TranslationListener> m_zListeners = new ConcurrentHashMap<String, TranslationListener>();
    private final Map<String, Integer> m_zTaskStates = new ConcurrentHashMap<String, Integer>();
    private final AtomicInteger m_nActiveThreads = new AtomicInteger();

    public TranslationServer(FileServer zFileServer, long lDelay, IProcessLogger zLogger)
    {
        m_zFileServer = zFileServer;
        m_lDelay = lDelay;
        m_zLogger = zLogger;
    }

    public void login(String scUserName)
    {
        m_zLogger.info("Translation Server: " + scUserName + " logged in");
    }

    public void logout(String scUserName)
    {
        m_zLogger.info("Translation Server: " + scUserName + " logged out");
    }

    /** The listener gets the events of the tasks of the user id */
    public void addTranslationListener(String scUserId, TranslationListener zListener)
    {
        m_zListeners.put(scUserId, zListener);
    }

    public SchedulerInfo getSchedulerInfo() throws TranslationException
    {
        Map<String, Integer> zCounts = new LinkedHashMap<String, Integer>();
        for (int nState : s_anStates)
            zCounts.put(ascSTATUS[nState], 0);
        for (Integer nState : m_zTaskStates.values())
            zCounts.merge(ascSTATUS[nState], 1, Integer::sum);
        return new SchedulerInfo(zCounts, m_nActiveThreads.get());
    }

    /** Takes a task whose files are uploaded and works it on a thread of its own */
    public void submit(String scUserId, String scTaskId, String scService, String scProvider, int nPriority,
            Map<String, String> zOptions, String scRootFileName)
    {
        m_zLogger.info("Translation Server: task " + scTaskId + " submitted for service " + scService + " of " +
                scProvider + ", priority " + nPriority + ", options " + zOptions);
        report(scUserId, scTaskId, SUBMITTED, null);
        m_nActiveThreads.incrementAndGet();
        new Thread(() -> work(scUserId, scTaskId, scRootFileName), "TranslationServer-" + scTaskId).start();
    }

    private void work(String scUserId, String scTaskId, String scRootFileName)
    {
        try
        {
            report(scUserId, scTaskId, WAITING, null);
            Thread.sleep(m_lDelay);
            report(scUserId, scTaskId, SCHEDULED, null);

            File zTaskDir = m_zFileServer.getTaskDir(scTaskId);
            if (scRootFileName == null || !new File(zTaskDir, scRootFileName).isFile())
            {
                report(scUserId, scTaskId, ERRORED, "the root file " + scRootFileName + " was not uploaded");
                return;
            }
            translate(zTaskDir, m_zFileServer.getResultDir(scTaskId));

            report(scUserId, scTaskId, FINISHED, null);
            send(scUserId, new TranslationEvent(scTaskId, TranslationEvent.RESULTS_READY, "Results of task " + scTaskId + " ready"));
            send(scUserId, new TranslationEvent(scTaskId, TranslationEvent.TASK_DONE, "Task " + scTaskId + " done"));
        }
        catch (Exception zEx)
        {
            m_zLogger.error("Translation Server: task " + scTaskId + " failed", zEx);
            report(scUserId, scTaskId, ERRORED, zEx.toString());
        }
        finally
        {
            m_nActiveThreads.decrementAndGet();
        }
    }

    private void translate(File zTaskDir, File zResultDir) throws IOException
    {
        Files.createDirectories(zResultDir.toPath());
        StringBuilder zVisBom = new StringBuilder();
        StringBuilder zPreviewBom = new StringBuilder();

        for (File zInput : zTaskDir.listFiles(File::isFile))
        {
            String scName = zInput.getName();
            String scBase = scName.lastIndexOf('.') > 0 ? scName.substring(0, scName.lastIndexOf('.')) : scName;
            Files.copy(zInput.toPath(), new File(zResultDir, scBase + ".jt").toPath(), REPLACE_EXISTING);
            Files.copy(zInput.toPath(), new File(zResultDir, scBase + ".jpg").toPath(), REPLACE_EXISTING);
            zVisBom.append(scName).append("\n:\n").append(scBase).append(".jt\n;\n");
            zPreviewBom.append(scBase).append(".jt\n:\n").append(scBase).append(".jpg\n;\n");
        }
        Files.writeString(new File(zResultDir, VIS_BOM).toPath(), zVisBom);
        Files.writeString(new File(zResultDir, PREVIEW_BOM).toPath(), zPreviewBom);
    }

    /** Sets the task's state and reports it; an Errored event carries the reason */
    private void report(String scUserId, String scTaskId, int nState, String scReason)
    {
        m_zTaskStates.put(scTaskId, nState);
        String scMessage = "Task " + scTaskId + " " + ascSTATUS[nState] + (scReason != null ? ": " + scReason : "");
        m_zLogger.info("Translation Server: " + scMessage);
        send(scUserId, new TranslationEvent(scTaskId, nState, scMessage));
    }

    private void send(String scUserId, TranslationEvent zEvent)
    {
        TranslationListener zListener = m_zListeners.get(scUserId);
        if (zListener == null)
        {
            m_zLogger.warn("Translation Server: no listener for user id " + scUserId);
            return;
        }
        try
        {
            zListener.onReport(zEvent);
        }
        catch (RuntimeException zEx)
        {
            m_zLogger.error("Translation Server: the listener failed on event " + zEvent.getType(), zEx);
        }
    }
}
