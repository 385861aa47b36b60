/*
 * Checks FileFilter against names in a JUnit temporary folder: which files its accept method takes
 * for a list of extensions or for "*", and what the static getExtension returns for names with
 * several dots, a leading dot or a trailing dot.
 */
package com.teamcenter.translationservice.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileFilterTest
{
    @TempDir
    File dir;

    @Test
    void anyPieceOfTheFullExtensionMatchesCaseSensitively()
    {
        FileFilter zFilter = new FileFilter(new String[] { ".prt", ".asm" }, "sources");
        assertTrue(zFilter.accept(new File(dir, "gear.prt")));
        // gear.prt.bak passes although its last extension is .bak, because .prt is one of its
        // dotted pieces.
        assertTrue(zFilter.accept(new File(dir, "gear.prt.bak")));
        assertFalse(zFilter.accept(new File(dir, "gear.PRT")));
        assertFalse(zFilter.accept(new File(dir, "gear.drw")));
        // The temporary folder itself passes, even though it has neither extension.
        assertTrue(zFilter.accept(dir));
        assertTrue(new FileFilter("*", "all").accept(new File(dir, "notes")));
    }

    @Test
    void theExtensionIsTheTextFromTheLastDotInside()
    {
        assertEquals(".prt", FileFilter.getExtension("gear.v1.prt"));
        // A dot only at the start or only at the end gives null, not an empty extension.
        assertNull(FileFilter.getExtension(".profile"));
        assertNull(FileFilter.getExtension("gear."));
    }
}
