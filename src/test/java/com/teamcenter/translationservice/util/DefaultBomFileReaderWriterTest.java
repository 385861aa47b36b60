/*
 * Checks the plain-text BOM format of DefaultBomFileReaderWriter: a record lists input files, then
 * a ':' line, then output files, then a ';' line. The bom helper writes each text into a temporary
 * folder, and the tests read it back as BomData lists. They cover malformed and missing files,
 * writing over an existing file, and pairing vis outputs with a preview BOM.
 */
package com.teamcenter.translationservice.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultBomFileReaderWriterTest
{
    @TempDir
    File dir;

    String bom(String scText) throws Exception
    {
        File zFile = new File(dir, "test.bom");
        Files.writeString(zFile.toPath(), scText);
        return zFile.getPath();
    }

    @Test
    void inputsThenColonThenOutputsThenSemicolonMakeARecord() throws Exception
    {
        // Three blocks, with a blank line between the first two; the first has two inputs and the
        // second has two outputs.
        List<BomData> zList = new DefaultBomFileReaderWriter().readBomData(bom("a.prt\nb.prt\n:\na.jt\n;\n\nc.prt\n:\nc.jt\nc2.jt\n;\nd.prt\n:\nd.jt\n"));

        // The last block has no ";" and is dropped
        assertEquals(2, zList.size());
        assertEquals(List.of("a.prt", "b.prt"), zList.get(0).getInputVector());
        assertEquals(List.of("c.jt", "c2.jt"), zList.get(1).getOutputVector());
    }

    @Test
    void aMisplacedSeparatorOrAMissingFileFails() throws Exception
    {
        // A ';' before any ':', and a second ':' in one record, are both rejected as Malformed.
        for (String scText : new String[] { "a.prt\n;\n", "a.prt\n:\na.jt\n:\n;\n" })
        {
            Exception zEx = assertThrows(Exception.class, () -> new DefaultBomFileReaderWriter().readBomData(bom(scText)));
            assertTrue(zEx.getMessage().contains("Malformed"), zEx.getMessage());
        }
        Exception zEx = assertThrows(Exception.class, () -> new DefaultBomFileReaderWriter().readBomData(new File(dir, "none.bom").getPath()));
        assertTrue(zEx.getMessage().contains("not found"), zEx.getMessage());
        // Writing into a folder that does not exist fails with the same not-found text as reading
        // a missing file.
        zEx = assertThrows(Exception.class, () -> new DefaultBomFileReaderWriter().writeBomData(List.of(new BomData()), new File(dir, "none/x.bom").getPath()));
        assertTrue(zEx.getMessage().contains("not found"), zEx.getMessage());
    }

    @Test
    void whatIsWrittenReadsBackAndPairsWithThePreviewBom() throws Exception
    {
        BomData zData = new BomData();
        zData.addInputFiles("gear.prt");
        zData.addOutputFiles("gear.jt");
        String scFile = new File(dir, "written.bom").getPath();
        // The file already holds two old records, but the read below finds only the one record
        // written, so writeBomData replaces the content.
        Files.writeString(new File(scFile).toPath(), "old.prt\n:\nold.jt\n;\nolder.prt\n:\nolder.jt\n;\n");
        new DefaultBomFileReaderWriter().writeBomData(List.of(zData), scFile);

        // The preview BOM names the vis file in upper case.
        List<BomData> zPreview = new DefaultBomFileReaderWriter().readBomData(bom("GEAR.JT\n:\ngear.jpg\n;\n"));
        List<BomData> zList = new DefaultBomFileReaderWriter().readBomData(scFile, zPreview);

        assertEquals(1, zList.size());
        assertEquals(List.of("gear.prt"), zList.get(0).getInputVector());
        // With a preview list, each output becomes an IVisToPreviewObj; GEAR.JT matched gear.jt
        // regardless of case, so gear.jpg becomes its preview.
        IVisToPreviewObj zOutput = (IVisToPreviewObj) zList.get(0).getOutputVector().get(0);
        assertEquals("gear.jt", zOutput.getVisFile());
        assertEquals("gear.jpg", zOutput.getPreviewFile());
    }
}
