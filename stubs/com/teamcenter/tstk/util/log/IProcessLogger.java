/*
 * Stand-in for the Translation Server toolkit's process logger: the members that the client calls.
 * LoggerFactoryUtil makes the loggers.
 */
package com.teamcenter.tstk.util.log;

public interface IProcessLogger
{
    public void trace(String scMessage, int nDepth);

    public void debug(String scMessage);

    public void info(String scMessage);

    public void warn(String scMessage);

    public void error(String scMessage);

    public void error(String scMessage, Throwable zEx);

    /** Logs the meta data of the process (its logger name and host) */
    public void addMetaData(String scName, String scCategory, String scDescription, String scHost);
}
