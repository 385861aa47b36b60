/*
 * Submits tasks through a TranslationTaskManager built on TestHome folders, using the shipped
 * PostProcessor.xml. Through the task log, the source and server folders and results/output.xml,
 * it checks the pre-processing rename and the BOM mapping. It also checks that the password stored
 * by DebugUtil reaches the database helper, and that tasks pending at exit are saved and then
 * reloaded by a later manager.
 */
package com.teamcenter.translationservice.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamcenter.translationservice.TestHome;
import com.teamcenter.translationservice.task.TranslationTaskUtil;
import com.teamcenter.translationservice.util.DebugUtil;
import com.teamcenter.translationservice.test.TestEventHandlerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The pre-processing and BOM services of the shipped PostProcessor.xml, through the task manager */
class TranslationTaskManagerTest
{
    @TempDir
    File dir;

    static TranslationTaskManager manager(TestHome zHome) throws Exception
    {
        // null where the password test passes a callback that receives each task, and true where
        // the reload test passes false.
        return new TranslationTaskManager(zHome.props, zHome.home.getPath(), "DC", new TestEventHandlerImpl(), null, true);
    }

    @Test
    void aPreProcessedTaskIsRenamedBeforeUploadAndMappedUnderTheCleanName() throws Exception
    {
        TestHome zHome = new TestHome(dir);
        // tojt_clean selects the entry with a pre-processor, which cleans the space in my part.prt
        // before upload.
        manager(zHome).submit(zHome.taskFile("p1", "tojt_clean", "my part.prt"), null);
        String scLog = zHome.waitForLog("p1", "Done processing TaskId p1");

        // The original my part.prt is gone from the source folder, replaced by my_part.prt beside
        // the task file and the results folder.
        assertEquals(Arrays.asList("my_part.prt", "p1.xml", "results"), Arrays.asList(zHome.srcDir("p1").list()).stream().sorted().toList());
        assertTrue(new File(dir, "server/p1/my_part.prt").isFile());
        // The data keeps its part name, my part, while the mapped file carries the cleaned name.
        assertTrue(scLog.contains("Relate d0 (my part) to my_part.jt of type DirectModel"), scLog);
    }

    @Test
    void aBomTaskMapsEachDataThroughTheVisBomWithItsPreview() throws Exception
    {
        TestHome zHome = new TestHome(dir);
        // tojt_bom maps through the vis BOM, so d0 gets both its model and its preview image.
        manager(zHome).submit(zHome.taskFile("b1", "tojt_bom", "bracket.prt", "bolt.prt"), null);
        String scLog = zHome.waitForLog("b1", "Done processing TaskId b1");

        assertTrue(scLog.contains("Relate d0 (bracket) to bracket.jt of type DirectModel"), scLog);
        assertTrue(scLog.contains("Relate d0 (bracket) to bracket.jpg of type Image"), scLog);
        assertTrue(scLog.contains("Relate d1 (bolt) to bolt.jt of type DirectModel"), scLog);
    }

    @Test
    void everyTaskReachesThePostProcessorWithThePasswordOfThePasswordFile() throws Exception
    {
        TestHome zHome = new TestHome(dir, "Log.Level", "debugHigh");
        // DebugUtil writes the password file under the home named by this system property.
        System.setProperty("dispatcherclient.home", dir.getPath());
        // -enc s3cret stores the password in encrypted form; the manager reads it back to fill
        // each task's database info.
        DebugUtil.main(new String[] { "-enc", "s3cret" });
        String[] ascPasswd = new String[1];
        new TranslationTaskManager(zHome.props, dir.getPath(), "DC", new TestEventHandlerImpl(),
                zTask -> ascPasswd[0] = zTask.getDBInfo().getPasswd(), true).submit(zHome.taskFile("w1", "tojt", "gear.prt"), null);
        zHome.waitForLog("w1", "Done processing TaskId w1");

        assertEquals("s3cret", ascPasswd[0]);
        String scOutput = Files.readString(new File(zHome.srcDir("w1"), "results/output.xml").toPath());
        // output.xml keeps the user name but has no passwd attribute.
        assertTrue(scOutput.contains("user=\"dcuser\"") && !scOutput.contains("passwd"), scOutput);
    }

    @Test
    void aTaskPendingAtExitIsSavedAndHeldAgainByTheNextManager() throws Exception
    {
        // The 5000 ms delay keeps x1 pending when prepareExit runs right after submit.
        TestHome zHome = new TestHome(dir, "TranslationServer.Delay", "5000");
        TranslationTaskManager zManager = manager(zHome);
        zManager.submit(zHome.taskFile("x1", "tojt", "gear.prt"), null);
        zManager.prepareExit();
        File zSaved = new File(dir, "tasks/x1.xml");
        assertTrue(zSaved.isFile());

        // As in a new process, which holds no task until it reads the saved ones
        TranslationTaskUtil.instance().removeTask("x1");
        assertNull(TranslationTaskUtil.instance().getTranslationData("x1", "d0"));
        // Malformed saved tasks, listed before or after it, keep no other from being read
        for (int i = 0; i < 9; i++)
            Files.writeString(new File(dir, "tasks/bad" + i + ".xml").toPath(), "<TranslationTask id=");
        // With false as the last argument, this manager reads the saved tasks, holds x1 again and
        // deletes its saved file, despite the nine bad files.
        new TranslationTaskManager(zHome.props, dir.getPath(), "DC", new TestEventHandlerImpl(), null, false);
        assertNotNull(TranslationTaskUtil.instance().getTask("x1"));
        assertFalse(zSaved.exists());
    }
}
