package com.teamcenter.translationservice.test;

import com.teamcenter.translationservice.process.IEventHandler;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.tstk.util.event.TranslationEvent;

public class TestEventHandlerImpl implements IEventHandler
{
    public void onReport(TranslationEvent event, TranslationTask task) {}
}
