package com.teamcenter.translationservice.test;

import com.teamcenter.translationservice.process.IEventHandler;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.tstk.util.event.TranslationEvent;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

/** Default event handler: writes each event of a task to the task's log. */
public class TestEventHandlerImpl implements IEventHandler
{
    public void onReport(TranslationEvent event, TranslationTask task)
    {
        LoggerFactoryUtil.getTaskLogger(task.getId() + LoggerFactoryUtil.getLoggerNameSuffix())
                .info("Event " + event.getType() + ": " + event.getMessage());
    }
}
