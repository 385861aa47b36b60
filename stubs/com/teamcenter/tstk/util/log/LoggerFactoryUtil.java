/*
 * Stand-in for the Translation Server toolkit's logger factory, handing the work on to
 * java.util.logging. A logger writes to its file in the folder Log.Dir (default "logs") at the
 * level Log.Level (default info) of DispatcherClient.config; process loggers write to the console
 * too. Levels from the most detailed: trace, debugHigh, debug, info, warn, error.
 * The default loggers write to the console only and work before initialize.
 */
package com.teamcenter.tstk.util.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

public class LoggerFactoryUtil
{
    private static final Map<String, FileLogger> s_zLoggers = new ConcurrentHashMap<String, FileLogger>();
    private static final String[] s_ascLevels = { "trace", "debugHigh", "debug", "info", "warn", "error" };
    private static final Level[] s_azLevels = { Level.FINEST, Level.FINER, Level.FINE, Level.INFO, Level.WARNING, Level.SEVERE };

    private static File s_zLogDir = new File("logs");
    private static Level s_zLevel = Level.INFO;
    private static String s_scCategory = "";
    private static String s_scMainLoggerName = "";
    private static String s_scLoggerNameSuffix = "";
    private static String s_scLogFileSuffix = ".log";
    private static final FileLogger s_zDefaultLogger = new FileLogger("default", null, true);

    /** Reads Log.Dir and Log.Level */
    public static void initialize(Properties zProps)
    {
        s_zLogDir = new File(zProps.getProperty("Log.Dir", "logs"));
        s_zLogDir.mkdirs();
        String scLevel = zProps.getProperty("Log.Level", "info").trim();
        for (int i = 0; i < s_ascLevels.length; i++)
        {
            if (s_ascLevels[i].equalsIgnoreCase(scLevel))
                s_zLevel = s_azLevels[i];
        }
        s_zDefaultLogger.m_zLogger.setLevel(s_zLevel);
    }

    public static IProcessLogger getDefaultProcessLogger()
    {
        return s_zDefaultLogger;
    }

    public static ITaskLogger getDefaultTaskLogger()
    {
        return s_zDefaultLogger;
    }

    /** Makes the named process logger with the given file, or returns it if it exists */
    public static IProcessLogger getFirstProcessLogger(String scCategory, String scFileName, String scLoggerName)
    {
        return s_zLoggers.computeIfAbsent(scLoggerName, k -> new FileLogger(k, new File(s_zLogDir, scFileName), true));
    }

    /** Makes the named task logger with the given file, or returns it if it exists */
    public static ITaskLogger getFirstTaskLogger(String scCategory, String scTaskId, String scFileName, String scLoggerName)
    {
        return s_zLoggers.computeIfAbsent(scLoggerName, k -> new FileLogger(k, new File(s_zLogDir, scFileName), false));
    }

    /** Returns the named logger, or the default one if there is none of that name */
    public static IProcessLogger getProcessLogger(String scLoggerName)
    {
        return getTaskLogger(scLoggerName);
    }

    public static ITaskLogger getTaskLogger(String scLoggerName)
    {
        FileLogger zLogger = s_zLoggers.get(scLoggerName);
        return zLogger != null ? zLogger : s_zDefaultLogger;
    }

    /** Drops the named logger; whoever still holds it can go on using it */
    public static void remove(String scLoggerName)
    {
        s_zLoggers.remove(scLoggerName);
    }

    public static void setCategory(String scCategory) { s_scCategory = scCategory; }

    public static String getCategory() { return s_scCategory; }

    public static void setMainLoggerName(String scName) { s_scMainLoggerName = scName; }

    public static String getMainLoggerName() { return s_scMainLoggerName; }

    public static void setLoggerNameSuffix(String scSuffix) { s_scLoggerNameSuffix = scSuffix; }

    public static String getLoggerNameSuffix() { return s_scLoggerNameSuffix; }

    public static void setLogFileSuffix(String scSuffix) { s_scLogFileSuffix = scSuffix; }

    public static String getLogFileSuffix() { return s_scLogFileSuffix; }

    private static class FileLogger implements ITaskLogger
    {
        private final String m_scName;
        private final Logger m_zLogger = Logger.getAnonymousLogger();

        FileLogger(String scName, File zFile, boolean qConsole)
        {
            m_scName = scName;
            m_zLogger.setUseParentHandlers(false);
            m_zLogger.setLevel(s_zLevel);
            if (zFile != null)
            {
                try
                {
                    m_zLogger.addHandler(handler(new FileOutputStream(zFile, true)));
                }
                catch (IOException zEx)
                {
                    System.err.println("Cannot open log file " + zFile + ": " + zEx.getMessage());
                }
            }
            if (qConsole)
                m_zLogger.addHandler(handler(System.out));
        }

        private static StreamHandler handler(OutputStream zOut)
        {
            StreamHandler zHandler = new StreamHandler(zOut, new LineFormatter())
            {
                @Override
                public synchronized void publish(LogRecord zRecord)
                {
                    super.publish(zRecord);
                    flush();
                }
            };
            zHandler.setLevel(Level.ALL);
            return zHandler;
        }

        private void log(Level zLevel, String scMessage, Throwable zEx)
        {
            if (!m_zLogger.isLoggable(zLevel))
                return;
            LogRecord zRecord = new LogRecord(zLevel, scMessage);
            zRecord.setLoggerName(m_scName);
            zRecord.setThrown(zEx);
            m_zLogger.log(zRecord);
        }

        public void trace(String scMessage, int nDepth) { log(Level.FINEST, scMessage, null); }

        public void debugHigh(String scMessage) { log(Level.FINER, scMessage, null); }

        public void debug(String scMessage) { log(Level.FINE, scMessage, null); }

        public void info(String scMessage) { log(Level.INFO, scMessage, null); }

        public void warn(String scMessage) { log(Level.WARNING, scMessage, null); }

        public void error(String scMessage) { log(Level.SEVERE, scMessage, null); }

        public void error(String scMessage, Throwable zEx) { log(Level.SEVERE, scMessage, zEx); }

        public boolean isDebugEnabled() { return m_zLogger.isLoggable(Level.FINE); }

        public boolean isDebugHighEnabled() { return m_zLogger.isLoggable(Level.FINER); }

        public void addMetaData(String scName, String scCategory, String scDescription, String scHost)
        {
            info("Meta data: logger " + scName + ", host " + scHost);
        }
    }

    private static class LineFormatter extends Formatter
    {
        @Override
        public String format(LogRecord zRecord)
        {
            String scLevel = "error";
            for (int i = 0; i < s_azLevels.length; i++)
            {
                if (s_azLevels[i].equals(zRecord.getLevel()))
                    scLevel = s_ascLevels[i];
            }
            StringWriter zOut = new StringWriter();
            zOut.write(String.format("%1$tF %1$tT %2$s [%3$s] %4$s%n", zRecord.getMillis(), scLevel,
                    zRecord.getLoggerName(), zRecord.getMessage()));
            if (zRecord.getThrown() != null)
                zRecord.getThrown().printStackTrace(new PrintWriter(zOut));
            return zOut.toString();
        }
    }
}
