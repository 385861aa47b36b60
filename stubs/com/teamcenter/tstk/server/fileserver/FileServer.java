/*
 * Stand-in for the Translation Server toolkit's file server: copies the files of a task into the
 * folder of the Translation Server stand-in (its folder for the task) and its results back.
 */
package com.teamcenter.tstk.server.fileserver;

import com.teamcenter.tstk.client.translation.util.TranslationServerUtil;
import com.teamcenter.tstk.server.fileserver.event.FileProgressEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileServer
{
    private final File m_zServerDir;

    public FileServer(File zServerDir)
    {
        m_zServerDir = zServerDir;
    }

    /** The Translation Server's folder for the task */
    public File getTaskDir(String scTaskId)
    {
        return new File(m_zServerDir, scTaskId);
    }

    /** The folder of the task's results on the Translation Server */
    public File getResultDir(String scTaskId)
    {
        return new File(getTaskDir(scTaskId), "results");
    }

    /**
     * Copies the file into the task's folder. A copy that fails is reported to the listener's
     * error method.
     */
    public boolean upload(String scTaskId, String scFile, TranslationServerUtil zListener)
    {
        File zFile = new File(scFile);
        try
        {
            File zTaskDir = getTaskDir(scTaskId);
            Files.createDirectories(zTaskDir.toPath());
            Files.copy(zFile.toPath(), new File(zTaskDir, zFile.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        catch (IOException zEx)
        {
            zListener.error(new FileProgressEvent(scTaskId, scFile, "Upload failed: " + zEx));
            return false;
        }
    }

    /** Copies the task's results into the given folder */
    public void download(String scTaskId, File zDestDir) throws IOException
    {
        File[] azResults = getResultDir(scTaskId).listFiles();
        if (azResults == null)
            throw new IOException("The Translation Server has no results for task " + scTaskId);

        Files.createDirectories(zDestDir.toPath());
        for (File zResult : azResults)
            Files.copy(zResult.toPath(), new File(zDestDir, zResult.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
