/*
 * Cleans bad characters out of a task's source file names. It first renames the files in the
 * source directory, then rewrites each translation data's source file name by the same rule so the
 * task data names the renamed files. The task's provider and service select the bad-character key.
 */
package com.teamcenter.translationservice.process;

import com.teamcenter.translationservice.task.TranslationData;
import com.teamcenter.translationservice.task.TranslationSrcInfo;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.tstk.util.log.ITaskLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

import java.io.File;
import java.io.FileFilter;

public class FileNamePreProcessor implements IPreProcessor
{
    private String                       m_scProvider;
    private String                       m_scService;
    /**
     * Static, so a filter set through any instance applies to all of them; null means every file
     * in the source directory is renamed.
     */
    private static FileFilter            mFileFilter;

    protected ITaskLogger                m_zTaskLogger = LoggerFactoryUtil.getDefaultTaskLogger();

    public void setFileFilter(final FileFilter zFilter)
    {
        mFileFilter = zFilter;
    }

    public void setTaskLogger(final ITaskLogger zTaskLogger)
    {
        m_zTaskLogger = zTaskLogger;
    }

    /**
     * Pre-processor for file names. Renames files with bad characters in the source
     * directory; and also handles filenames in the translation task xml file.
     */
    public void preProcess(final TranslationTask zTask)
    {
        m_scProvider = zTask.getProvider();
        m_scService = zTask.getService();

        // Rename bad characters in file names of the source directory
        FileMapperUtil.cleanFileNames(m_scProvider, m_scService, new File(zTask.getSrcdir()), mFileFilter, m_zTaskLogger);

        final TranslationData[] zTransData = zTask.getTranslationData();
        for (int iTransDataCnt = 0; iTransDataCnt < zTransData.length; iTransDataCnt++)
        {
            final TranslationSrcInfo zSrcInfo = zTransData[iTransDataCnt].getTranslationSrcInfo();
            final String filename = zSrcInfo.getFilename();
            // The separator prefix makes getName return the last path element of the stored name,
            // and that element, cleaned, is what gets written back.
            final File originalFile = new File(File.separator + filename);
            final String validFileName = FileMapperUtil.getValidFileName(m_scProvider, m_scService, originalFile, m_zTaskLogger);
            if (m_zTaskLogger.isDebugEnabled())
            {
                m_zTaskLogger.debug("File name: " + filename);
                m_zTaskLogger.debug("Valid File Name: " + validFileName);
            }
            zSrcInfo.setFilename(validFileName);
        }
    }
}
