/*
 * Starts TranslationServiceImpl in a ServiceThread, as Main does, and drives it through submit,
 * getTranslationServiceInfo and stopAndExit with task files written by TestHome. Each test gets a
 * fresh temporary home. Submitted tasks run apart from the caller, so the tests poll the task log
 * or the info string for a marker instead of reading results right after submit. Where a task must
 * still be waiting when the test looks, TranslationServer.Delay is raised to 3000 ms.
 */
package com.teamcenter.translationservice.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamcenter.translationservice.TestHome;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The service's jobs, through TranslationServiceImpl as Main starts it and calls it over RMI. */
class TranslationServiceImplTest
{
    @TempDir
    File dir;

    /** Constructs the service on its own thread, which then waits as Main.run does */
    static class ServiceThread extends Thread
    {
        final TestHome home;
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Set on the service thread before the latch is released, so the test thread reads it only
         * once it is built.
         */
        volatile TranslationServiceImpl service;
        /**
         * Set only when the wait is interrupted; the stop test expects stopAndExit to end the
         * thread this way.
         */
        volatile boolean stopped;

        /**
         * Returns only once the service has been constructed on the new thread, so the caller can
         * use service at once.
         */
        ServiceThread(TestHome zHome) throws InterruptedException
        {
            home = zHome;
            start();
            started.await();
        }

        public void run()
        {
            // A private lock that nothing notifies, so the thread keeps the service alive until it
            // is interrupted.
            Object zLock = new Object();
            try
            {
                service = new TranslationServiceImpl(home.props, home.home.getPath());
                started.countDown();
                synchronized (zLock)
                {
                    zLock.wait();
                }
            }
            catch (InterruptedException zEx)
            {
                stopped = true;
            }
            catch (Exception zEx)
            {
                // A failure to construct the service surfaces as an uncaught exception on this
                // thread.
                throw new RuntimeException(zEx);
            }
        }
    }

    @Test
    void submitTranslatesMapsAndHandsTheTaskToTheDatabaseHelper() throws Exception
    {
        TestHome zHome = new TestHome(dir, "Log.Level", "debugHigh");
        // bracket.prt becomes the root data d0 and bolt.prt its child d1, and both are written
        // into staging/t1.
        String scTaskFile = zHome.taskFile("t1", "tojt", "bracket.prt", "bolt.prt");
        // This file is in the source folder but belongs to no translation data, and the upload
        // check below expects it to stay out of server/t1.
        Files.writeString(new File(zHome.srcDir("t1"), "notes.txt").toPath(), "not a source type");

        new ServiceThread(zHome).service.submit(scTaskFile);
        // Polls for up to about 20 seconds until the task log reports the end of processing.
        String scLog = zHome.waitForLog("t1", "Done processing TaskId t1");

        // Only the root and the dependent files of the source types reach the Translation Server
        String[] ascUploaded = new File(dir, "server/t1").list((d, n) -> new File(d, n).isFile());
        Arrays.sort(ascUploaded);
        // Only the two .prt files are found as files in server/t1; neither notes.txt nor t1.xml is
        // there.
        assertEquals(Arrays.asList("bolt.prt", "bracket.prt"), Arrays.asList(ascUploaded));

        assertTrue(scLog.contains("Event 15: Results of task t1 ready"), scLog);
        File zResults = new File(zHome.srcDir("t1"), "results");
        assertTrue(new File(zResults, "bracket.jt").isFile());
        assertTrue(scLog.contains("Relate d0 (bracket) to bracket.jt of type DirectModel"), scLog);
        // The child d1 gets an Image mapping for bolt.jpg, while output.xml below also names
        // bolt.jt.
        assertTrue(scLog.contains("Relate d1 (bolt) to bolt.jpg of type Image"), scLog);
        assertTrue(scLog.contains("Database localhost:7001, user dcuser"), scLog);

        String scOutput = Files.readString(new File(zResults, "output.xml").toPath());
        assertTrue(scOutput.contains("name=\"bolt.jt\""), scOutput);
    }

    @Test
    void submitOfAMissingTaskFileFails() throws Exception
    {
        TestHome zHome = new TestHome(dir);
        TranslationServiceImpl zService = new ServiceThread(zHome).service;

        // For a path that does not exist, the service's exception message begins with
        // FileNotFound.
        Exception zEx = assertThrows(Exception.class, () -> zService.submit(new File(dir, "none.xml").getPath()));
        assertTrue(zEx.getMessage().startsWith("FileNotFound"), zEx.getMessage());
    }

    @Test
    void pingCountsTheTasksInEachState() throws Exception
    {
        // The 3000 ms delay keeps t2 waiting long enough for the polling loop to see it.
        TestHome zHome = new TestHome(dir, "TranslationServer.Delay", "3000");
        TranslationServiceImpl zService = new ServiceThread(zHome).service;
        zService.submit(zHome.taskFile("t2", "tojt", "gear.prt"));

        String scInfo = "";
        // Polls up to 50 times, 100 ms apart; the sleep sits in the update part of the loop, so it
        // comes after each read.
        for (int i = 0; i < 50 && !scInfo.contains("Waiting: 1"); i++, Thread.sleep(100))
            scInfo = zService.getTranslationServiceInfo();
        // One active thread is expected alongside the single waiting task.
        assertTrue(scInfo.contains("Waiting: 1") && scInfo.contains("Active threads: 1"), scInfo);
    }

    @Test
    void stopSavesThePendingTaskAndEndsTheServiceThread() throws Exception
    {
        TestHome zHome = new TestHome(dir, "TranslationServer.Delay", "3000");
        ServiceThread zThread = new ServiceThread(zHome);
        zThread.service.submit(zHome.taskFile("t3", "tojt", "gear.prt"));

        // Called while t3 is still held up by the 3000 ms delay, so the task is pending when the
        // service stops.
        zThread.service.stopAndExit();
        zThread.join(5000);

        assertTrue(zThread.stopped);
        // The pending task is saved as tasks/t3.xml under the home folder.
        assertTrue(new File(dir, "tasks/t3.xml").isFile());
    }

    @Test
    void anEventHandlerThatCannotBeLoadedIsReplacedByTheDefaultOne() throws Exception
    {
        // This class name cannot be loaded, so the default handler is used, and its event 9 line
        // shows up in the task log.
        TestHome zHome = new TestHome(dir, "EventHandler", "no.such.EventHandler");
        new ServiceThread(zHome).service.submit(zHome.taskFile("t4", "tojt", "gear.prt"));

        assertTrue(zHome.waitForLog("t4", "Event 9:").contains("Event 9: Task t4 Submitted"));
        // The failed load leaves no exception text in the task log.
        assertFalse(zHome.taskLog("t4").contains("Exception"));
    }
}
