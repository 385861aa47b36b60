/*
 * Stand-in for the Translation Server toolkit's version information: logs the client's home and
 * version facts.
 */
package com.teamcenter.tstk.util.version;

import com.teamcenter.tstk.util.log.IProcessLogger;

import java.io.File;

public class TSVersion
{
    public static void printServiceInfo(String scHome, IProcessLogger zLogger)
    {
        String scVersion = TSVersion.class.getPackage().getImplementationVersion();
        zLogger.info("Home: " + new File(scHome).getAbsolutePath());
        zLogger.info("Version: " + (scVersion != null ? scVersion : "not packaged"));
        zLogger.info("Java " + System.getProperty("java.version") + " on " + System.getProperty("os.name") + " " +
                System.getProperty("os.arch"));
    }
}
