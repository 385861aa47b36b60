/*
 * Runs Main's -help and -ping commands in a separate JVM that uses this test's class path and a
 * temporary home, and checks their exit codes and printed text. The test first writes a home whose
 * Port setting is a port that was free when asked for. Each run then waits for its process and
 * captures the combined output in out.txt.
 */
package com.teamcenter.translationservice.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamcenter.translationservice.TestHome;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The commands that only print, run as the program in a process of their own */
class MainTest
{
    @TempDir
    File dir;

    int run(String scArg) throws Exception
    {
        File zOut = new File(dir, "out.txt");
        Process zProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Ddispatcherclient.home=" + dir.getPath(), Main.class.getName(), scArg)
                .redirectErrorStream(true).redirectOutput(zOut).start();
        // A process that hangs fails the assertion below and shows whatever it printed, so the
        // test run is not blocked.
        boolean qEnded = zProcess.waitFor(30, TimeUnit.SECONDS);
        zProcess.destroyForcibly();
        assertTrue(qEnded, scArg + " did not end: " + Files.readString(zOut.toPath()));
        return zProcess.exitValue();
    }

    @Test
    void helpAndPingPrintAndEnd() throws Exception
    {
        // The socket is closed before Main runs, so Port names a port that was free a moment
        // earlier.
        try (ServerSocket zSocket = new ServerSocket(0))
        {
            new TestHome(dir, "Port", String.valueOf(zSocket.getLocalPort()));
        }
        // -help exits with 1 and prints the usage text into out.txt, which the -ping run then
        // overwrites.
        assertEquals(1, run("-help"));
        assertTrue(Files.readString(new File(dir, "out.txt").toPath()).contains("Usage: Main"));
        assertEquals(0, run("-ping"));
    }
}
