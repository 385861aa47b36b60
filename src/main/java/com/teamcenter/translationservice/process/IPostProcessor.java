package com.teamcenter.translationservice.process;

import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.tstk.util.log.ITaskLogger;

/**
 * The setters configure an instance, and postProcess then handles a single task.
 */
public interface IPostProcessor
{
    /** Sets a task logger for debugging */
    public void setTaskLogger(ITaskLogger zTaskLogger);
    
    /** Sets the db helper - the implementation for accessing client database */
    public void setDBHelper(IDBHelper zDBHelper);    
    
    /** postprocess method */
    public void postProcess(TranslationTask zTask);
    
    public void setPreProcessFlag(boolean qPreProcessFlag);
}
