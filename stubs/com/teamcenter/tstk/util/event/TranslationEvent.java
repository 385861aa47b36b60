/*
 * Stand-in for the Translation Server toolkit's translation event. Its type is the task's new
 * state (the codes of TranslationServiceConstants), or RESULTS_READY, TASK_DONE or FILE_ERROR.
 */
package com.teamcenter.tstk.util.event;

import com.teamcenter.translationservice.TranslationServiceConstants;

public class TranslationEvent
{
    public static final int FILE_ERROR = 13;
    public static final int RESULTS_READY = 15;
    public static final int TASK_DONE = 25;

    private final String m_scTaskId;
    private final int m_nType;
    private final String m_scMessage;

    public TranslationEvent(String scTaskId, int nType, String scMessage)
    {
        m_scTaskId = scTaskId;
        m_nType = nType;
        m_scMessage = scMessage;
    }

    public static TranslationEvent createTranslationEvent(String scUserName, String scEmail, String scUserId,
            String scTaskId, String scProvider, String scService, String scStartTime, String scEndTime,
            String scContext, int nType, String scState, String scMessage, String scDetails, String scSource)
    {
        return new TranslationEvent(scTaskId, nType, scSource + ": " + scMessage);
    }

    public String getTaskId()
    {
        return m_scTaskId;
    }

    public int getType()
    {
        return m_nType;
    }

    public String getMessage()
    {
        return m_scMessage;
    }

    public boolean isErrorEvent()
    {
        return m_nType == TranslationServiceConstants.ERRORED || m_nType == FILE_ERROR;
    }

    /** True for the last event of a task */
    public boolean isFinalEvent()
    {
        return isErrorEvent() || m_nType == TASK_DONE;
    }
}
