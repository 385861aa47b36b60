package com.teamcenter.translationservice.process;

import com.teamcenter.translationservice.task.TranslationTask;

/*
 * Helper to create objects and relations in the client database for a translation task
 */

public interface IDBHelper
{    
    /**
     * Takes the whole task, so one call covers all of its translation data.
     */
    public abstract void createAndRelateInDB(TranslationTask zTask);
}
