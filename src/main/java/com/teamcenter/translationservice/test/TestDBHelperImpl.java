package com.teamcenter.translationservice.test;

import com.teamcenter.translationservice.process.IDBHelper;
import com.teamcenter.translationservice.task.TranslationTask;

public class TestDBHelperImpl implements IDBHelper
{
    public void createAndRelateInDB(TranslationTask task) {}
}
