/*
 * Stand-in for the Translation Server toolkit's file progress event: the file server reports
 * with it how a file operation of a task went.
 */
package com.teamcenter.tstk.server.fileserver.event;

public class FileProgressEvent
{
    private final String m_scTaskId;
    private final String m_scFileName;
    private final String m_scMessage;

    public FileProgressEvent(String scTaskId, String scFileName, String scMessage)
    {
        m_scTaskId = scTaskId;
        m_scFileName = scFileName;
        m_scMessage = scMessage;
    }

    public String getTaskId()
    {
        return m_scTaskId;
    }

    public String getFileName()
    {
        return m_scFileName;
    }

    public String getMessage()
    {
        return m_scMessage;
    }
}
