/*
 * Parses a small PostProcessor.xml, written before each test, to see how PostProcessorXmlParser
 * chooses among entries that share service and provider. The file has two s/p entries, one s/q
 * entry with no children, and a Defaultbomfiles section. Processor names come from the first
 * matching entry, BOM file names from the last bomfile of a type or else from the defaults, and
 * extension maps are merged over all matching entries.
 */
package com.teamcenter.translationservice.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PostProcessorXmlParserTest
{
    @TempDir
    File dir;

    PostProcessorXmlParser parser;

    @BeforeEach
    void parse() throws Exception
    {
        File zXml = new File(dir, "PostProcessor.xml");
        Files.writeString(zXml.toPath(), "<Config><dbhelper name=\"db.Helper\"/>" +
                "<Defaultbomfiles><bomfile type=\"visfile\" name=\"default.bom\"/></Defaultbomfiles>" +
                "<PostProcessor service=\"s\" provider=\"p\" name=\"first\"><PreProcessor name=\"pre\"/>" +
                "<bomfiles><bomfile type=\"visfile\" name=\"one.bom\"/><bomfile type=\"visfile\" name=\"two.bom\"/></bomfiles>" +
                "<FileMapperExtension name=\".a\" type=\"X\"/></PostProcessor>" +
                "<PostProcessor service=\"s\" provider=\"p\" name=\"second\"><PreProcessor name=\"pre2\"/>" +
                "<FileMapperExtension name=\".a\" type=\"Y\"/><FileMapperExtension name=\".b\" type=\"Z\"/></PostProcessor>" +
                "<PostProcessor service=\"s\" provider=\"q\" name=\"other\"/></Config>");
        parser = new PostProcessorXmlParser(zXml.getPath());
    }

    @Test
    void theFirstEntryOfTheServiceAndProviderNamesTheProcessors()
    {
        assertEquals("db.Helper", parser.getDbHelper());
        // first wins over second, though both are s/p entries.
        assertEquals("first", parser.getPostProcessor("s", "p"));
        assertEquals("other", parser.getPostProcessor("s", "q"));
        assertNull(parser.getPostProcessor("s", "none"));
        assertEquals("pre", parser.getPreProcessor("s", "p"));
        // s/q has no PreProcessor element, and none is borrowed from the s/p entries.
        assertNull(parser.getPreProcessor("s", "q"));
    }

    @Test
    void bomFileNamesComeFromTheEntryOrElseFromTheDefaults()
    {
        // first lists two visfile entries, and the later one, two.bom, is returned.
        assertEquals("two.bom", parser.getBomFileName("s", "p", "visfile"));
        // No previewfile appears in the entry or in the defaults, so the result is null.
        assertNull(parser.getBomFileName("s", "p", "previewfile"));
        // s/q lists no bomfiles, so the Defaultbomfiles entry applies.
        assertEquals("default.bom", parser.getBomFileName("s", "q", "visfile"));
        assertEquals("default.bom", parser.getDefaultBomFileName("visfile"));
    }

    @Test
    void fileMapperExtensionsOfAllMatchingEntriesAreMerged()
    {
        Map zExtensions = parser.getFileMapperExtensions("s", "p");
        // The second entry's .a type Y replaces the first entry's X, and .b is added.
        assertEquals(Map.of(".a", "Y", ".b", "Z"), zExtensions);
        assertEquals(Map.of(), parser.getFileMapperExtensions("s", "q"));
    }
}
