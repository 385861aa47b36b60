package com.teamcenter.translationservice;

import static com.teamcenter.translationservice.TranslationServiceConstants.CATEGORY;
import static com.teamcenter.translationservice.TranslationServiceConstants.DC_LOGGER_NAME;
import static com.teamcenter.translationservice.TranslationServiceConstants.DC_LOG_FILE_NAME;
import static com.teamcenter.translationservice.TranslationServiceConstants.DC_TASK_LOGGER_SUFF;
import static com.teamcenter.translationservice.TranslationServiceConstants.DC_TASK_LOG_FILE_SUFF;

import com.teamcenter.translationservice.process.FileMapperUtil;
import com.teamcenter.translationservice.process.ProcessorFactory;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.translationservice.task.TranslationTaskUtil;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;

import org.exolab.castor.xml.Unmarshaller;

/**
 * A client home in a folder of the test: the shipped conf files, with the folders and the
 * Translation Server stand-in's delay moved into the test's folder, and logging set up as Main
 * does it.
 */
public class TestHome
{
    public final File home;
    public final Properties props = new Properties();

    public TestHome(File zDir, String... ascSettings) throws IOException
    {
        home = zDir;
        new File(home, "conf").mkdirs();
        Files.copy(new File("conf/PostProcessor.xml").toPath(), new File(home, "conf/PostProcessor.xml").toPath());
        try (Reader zReader = new FileReader("conf/DispatcherClient.config"))
        {
            props.load(zReader);
        }
        props.setProperty("Staging.Dir", new File(home, "staging").getPath());
        props.setProperty("Log.Dir", new File(home, "logs").getPath());
        props.setProperty("TranslationServer.Dir", new File(home, "server").getPath());
        props.setProperty("TranslationServer.Delay", "100");
        for (int i = 0; i < ascSettings.length; i += 2)
            props.setProperty(ascSettings[i], ascSettings[i + 1]);
        new File(home, "staging").mkdirs();
        try (FileWriter zWriter = new FileWriter(new File(home, "conf/DispatcherClient.config")))
        {
            props.store(zWriter, null);
        }

        LoggerFactoryUtil.initialize(props);
        LoggerFactoryUtil.getFirstProcessLogger(CATEGORY, DC_LOG_FILE_NAME, DC_LOGGER_NAME);
        LoggerFactoryUtil.setCategory(CATEGORY);
        LoggerFactoryUtil.setMainLoggerName(DC_LOGGER_NAME);
        LoggerFactoryUtil.setLoggerNameSuffix(DC_TASK_LOGGER_SUFF);
        LoggerFactoryUtil.setLogFileSuffix(DC_TASK_LOG_FILE_SUFF);
    }

    /** The task's source folder, Staging.Dir/id */
    public File srcDir(String scTaskId)
    {
        return new File(home, "staging/" + scTaskId);
    }

    /**
     * Writes the files into the task's source folder and the task XML, with one translation data
     * for each file: the first is the root, and the others are its children.
     */
    public String taskXml(String scTaskId, String scService, String... ascFiles) throws IOException
    {
        File zSrcDir = srcDir(scTaskId);
        zSrcDir.mkdirs();
        StringBuilder zXml = new StringBuilder("<TranslationTask id=\"" + scTaskId + "\" provider=\"local\" service=\"" +
                scService + "\" priority=\"1\" context=\"test\" srcdir=\"" + zSrcDir.getPath() + "\">" +
                "<User email=\"user@example.com\"/><TranslationDataRef id=\"d0\"/>");
        for (int i = 0; i < ascFiles.length; i++)
        {
            Files.writeString(new File(zSrcDir, ascFiles[i]).toPath(), ascFiles[i]);
            String scPart = ascFiles[i].substring(0, ascFiles[i].lastIndexOf('.'));
            zXml.append("<TranslationData id=\"d" + i + "\"><TranslationSrcInfo filename=\"" + ascFiles[i] +
                    "\" partname=\"" + scPart + "\" filetype=\"source\"/><TranslationDBMapInfo/>");
            for (int j = 1; i == 0 && j < ascFiles.length; j++)
                zXml.append("<TranslationDataRef id=\"d" + j + "\"/>");
            zXml.append("</TranslationData>");
        }
        return zXml.append("</TranslationTask>").toString();
    }

    /** Writes the task XML as id.xml into its source folder, as getTask reloads it from there */
    public String taskFile(String scTaskId, String scService, String... ascFiles) throws IOException
    {
        String scXml = taskXml(scTaskId, scService, ascFiles);
        File zFile = new File(srcDir(scTaskId), scTaskId + ".xml");
        Files.writeString(zFile.toPath(), scXml);
        return zFile.getPath();
    }

    /**
     * A task held by the task utility, ready for a post processor: its results folder is
     * Staging.Dir/id/results, and the processor factory and bad characters come from this home.
     */
    public TranslationTask heldTask(String scTaskId, String scService, String... ascFiles) throws Exception
    {
        TranslationTask zTask = (TranslationTask) Unmarshaller.unmarshal(TranslationTask.class,
                new StringReader(taskXml(scTaskId, scService, ascFiles)));
        File zResults = new File(srcDir(scTaskId), "results");
        zResults.mkdirs();
        zTask.setVisdir(zResults.getPath());
        TranslationTaskUtil.instance().putTask(zTask);
        new ProcessorFactory(new File(home, "conf/PostProcessor.xml").getPath(), null);
        FileMapperUtil.setBadChars(props);
        return zTask;
    }

    public String taskLog(String scTaskId) throws IOException
    {
        File zLog = new File(home, "logs/" + scTaskId + DC_TASK_LOG_FILE_SUFF);
        return zLog.exists() ? Files.readString(zLog.toPath()) : "";
    }

    /** Waits until the task's log holds the text, and returns the log */
    public String waitForLog(String scTaskId, String scText) throws Exception
    {
        for (int i = 0; i < 200 && !taskLog(scTaskId).contains(scText); i++)
            Thread.sleep(100);
        return taskLog(scTaskId);
    }
}
