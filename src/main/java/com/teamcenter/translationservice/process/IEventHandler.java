package com.teamcenter.translationservice.process;

import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.tstk.util.event.TranslationEvent;

/**
 * Interface to allow users to define callbacks (events) for a translation task
 */
public interface IEventHandler
{
    /** Called when an event is reported for the task */
    public void onReport(TranslationEvent zTaskEvent, TranslationTask zTask);
}
