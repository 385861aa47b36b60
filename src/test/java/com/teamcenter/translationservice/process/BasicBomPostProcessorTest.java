/*
 * Runs BasicBomPostProcessor directly on a task held through TestHome.heldTask, with vis.bom and
 * preview.bom written into its results folder. It checks which files get mapped to each data under
 * the FileMapperUtil preview flags. Each run also writes an empty gear.jpg and sets .jpg as the
 * only preview type, and the database helper callback records the task it receives.
 */
package com.teamcenter.translationservice.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.teamcenter.translationservice.TestHome;
import com.teamcenter.translationservice.task.TranslationTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BasicBomPostProcessorTest
{
    @TempDir
    File dir;

    /**
     * Filled by the database helper callback; the missing-BOM test checks that the task is still
     * handed on.
     */
    TranslationTask[] handedOn = new TranslationTask[1];

    TranslationTask postProcess(TestHome zHome, String scVisBom, String scPreviewBom, String... ascFiles) throws Exception
    {
        TranslationTask zTask = zHome.heldTask("m1", "tojt_bom", ascFiles);
        File zResults = new File(zTask.getVisdir());
        if (scVisBom != null)
            Files.writeString(new File(zResults, "vis.bom").toPath(), scVisBom);
        if (scPreviewBom != null)
            Files.writeString(new File(zResults, "preview.bom").toPath(), scPreviewBom);
        Files.writeString(new File(zResults, "gear.jpg").toPath(), "");
        // A static setting that lasts for the rest of the run, like the two mapping flags the
        // tests set.
        FileMapperUtil.PREVIEWTYPES = new String[] { ".jpg" };

        BasicBomPostProcessor zPost = new BasicBomPostProcessor();
        zPost.setDBHelper(zHandedTask -> handedOn[0] = zHandedTask);
        zPost.postProcess(zTask);
        return zTask;
    }

    @Test
    void rawThenSanitisedNamesMatchAndNoRecordIsClaimedTwice() throws Exception
    {
        // With both flags at 0, the expected list below still maps gear.jpg to d0 as an Image.
        FileMapperUtil.PREVIEWMAPPING = 0;
        FileMapperUtil.BOMPREVIEWMAPPING = 0;
        // The BOM uses the raw name my part.prt while the source file is my_part.prt, so d1 is
        // matched only once the name has been cleaned.
        TranslationTask zTask = postProcess(new TestHome(dir), "my part.prt\n:\nmy part.jt\n;\ngear.prt\n:\ngear.jt\n;\n", null,
                "gear.prt", "my_part.prt");

        // gear is matched on its file name; its part name then finds no record left
        assertEquals(List.of("gear.jpg=Image", "gear.jt=DirectModel"), BasicPostProcessorTest.mapped(zTask.getTranslationData(0)));
        assertEquals(List.of("my part.jt=DirectModel"), BasicPostProcessorTest.mapped(zTask.getTranslationData(1)));
    }

    @Test
    void thePreviewComesFromThePreviewBomWhenBothFlagsAreOn() throws Exception
    {
        // With both flags at 1, gear.jt is paired with shaded.jpg from preview.bom, and gear.jpg
        // is not mapped.
        FileMapperUtil.PREVIEWMAPPING = 1;
        FileMapperUtil.BOMPREVIEWMAPPING = 1;
        TranslationTask zTask = postProcess(new TestHome(dir), "gear.prt\n:\ngear.jt\n;\n", "gear.jt\n:\nshaded.jpg\n;\n",
                "gear.prt");

        assertEquals(List.of("gear.jt=DirectModel", "shaded.jpg=Image"), BasicPostProcessorTest.mapped(zTask.getTranslationData(0)));
    }

    @Test
    void aMissingBomMapsNothingAndTheTaskStillReachesTheDatabaseHelper() throws Exception
    {
        // No BOM file is written at all.
        TranslationTask zTask = postProcess(new TestHome(dir), null, null, "gear.prt");

        assertEquals(List.of(), BasicPostProcessorTest.mapped(zTask.getTranslationData(0)));
        assertSame(zTask, handedOn[0]);
    }
}
