/*
 * Stand-in for the Translation Server toolkit's task logger: the members that the client calls.
 * LoggerFactoryUtil makes the loggers.
 */
package com.teamcenter.tstk.util.log;

public interface ITaskLogger extends IProcessLogger
{
    /** Logs details below the debug level */
    public void debugHigh(String scMessage);

    public boolean isDebugEnabled();

    public boolean isDebugHighEnabled();
}
