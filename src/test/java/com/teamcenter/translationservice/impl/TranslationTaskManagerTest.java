package com.teamcenter.translationservice.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teamcenter.translationservice.TestHome;
import com.teamcenter.translationservice.test.TestEventHandlerImpl;

import java.io.File;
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
        return new TranslationTaskManager(zHome.props, zHome.home.getPath(), "DC", new TestEventHandlerImpl(), null, true);
    }

    @Test
    void aPreProcessedTaskIsRenamedBeforeUploadAndMappedUnderTheCleanName() throws Exception
    {
        TestHome zHome = new TestHome(dir);
        manager(zHome).submit(zHome.taskFile("p1", "tojt_clean", "my part.prt"), null);
        String scLog = zHome.waitForLog("p1", "Done processing TaskId p1");

        assertEquals(Arrays.asList("my_part.prt", "p1.xml", "results"), Arrays.asList(zHome.srcDir("p1").list()).stream().sorted().toList());
        assertTrue(new File(dir, "server/p1/my_part.prt").isFile());
        assertTrue(scLog.contains("Relate d0 (my part) to my_part.jt of type DirectModel"), scLog);
    }

    @Test
    void aBomTaskMapsEachDataThroughTheVisBomWithItsPreview() throws Exception
    {
        TestHome zHome = new TestHome(dir);
        manager(zHome).submit(zHome.taskFile("b1", "tojt_bom", "bracket.prt", "bolt.prt"), null);
        String scLog = zHome.waitForLog("b1", "Done processing TaskId b1");

        assertTrue(scLog.contains("Relate d0 (bracket) to bracket.jt of type DirectModel"), scLog);
        assertTrue(scLog.contains("Relate d0 (bracket) to bracket.jpg of type Image"), scLog);
        assertTrue(scLog.contains("Relate d1 (bolt) to bolt.jt of type DirectModel"), scLog);
    }
}
