/*
 * Implements IDBHelper by writing to the task's own logger (task id plus the logger-name suffix)
 * the database host, port and user, and then one line for each mapped result file of each
 * TranslationData that has database-map info. Each line names the data id, its part name or else
 * its file name, and the mapped file's name and type.
 */
package com.teamcenter.translationservice.test;

import com.teamcenter.translationservice.process.IDBHelper;
import com.teamcenter.translationservice.task.DBInfo;
import com.teamcenter.translationservice.task.MappedFile;
import com.teamcenter.translationservice.task.TranslationData;
import com.teamcenter.translationservice.task.TranslationDBMapInfoItem;
import com.teamcenter.translationservice.task.TranslationSrcInfo;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.tstk.util.log.ITaskLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

/**
 * Stand-in for the client database helper, since the client database and its loader are not
 * part of this client: it writes to the task's log each relation that it would make.
 */
public class TestDBHelperImpl implements IDBHelper
{
    public void createAndRelateInDB(TranslationTask task)
    {
        ITaskLogger zTaskLogger = LoggerFactoryUtil.getTaskLogger(task.getId() + LoggerFactoryUtil.getLoggerNameSuffix());
        DBInfo zDBInfo = task.getDBInfo();
        zTaskLogger.info("Database " + zDBInfo.getHost() + ":" + zDBInfo.getPort() + ", user " + zDBInfo.getUser());

        for (TranslationData zTransData : task.getTranslationData())
        {
            // Data elements without database-map info are skipped, as are map items with no
            // MappedFile, such as those that hold only a user-defined attribute.
            if (zTransData.getTranslationDBMapInfo() == null)
                continue;
            TranslationSrcInfo zSrcInfo = zTransData.getTranslationSrcInfo();
            // Prefers the part name and falls back to the file name when the part name is null.
            String scName = zSrcInfo.getPartname() != null ? zSrcInfo.getPartname() : zSrcInfo.getFilename();
            for (TranslationDBMapInfoItem zItem : zTransData.getTranslationDBMapInfo().getTranslationDBMapInfoItem())
            {
                MappedFile zMappedFile = zItem.getMappedFile();
                if (zMappedFile != null)
                    zTaskLogger.info("Relate " + zTransData.getId() + " (" + scName + ") to " + zMappedFile.getName() +
                            " of type " + zMappedFile.getType());
            }
        }
    }
}
