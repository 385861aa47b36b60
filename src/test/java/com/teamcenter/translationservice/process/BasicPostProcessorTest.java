/*
 * Builds a task of four translation data by unmarshalling XML with Castor, writes result files
 * into its visdir, and runs BasicPostProcessor on it using the shipped conf/PostProcessor.xml. The
 * static mapped helper lists each data's mapped files as sorted name=type strings, and
 * BasicBomPostProcessorTest uses it as well. The expected lists show that a source data takes the
 * results that start with its file name, or else with its part name, while property data and data
 * that is already mapped stay as they were.
 */
package com.teamcenter.translationservice.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.teamcenter.translationservice.task.TranslationData;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.translationservice.task.TranslationTaskUtil;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.exolab.castor.xml.Unmarshaller;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How BasicPostProcessor maps the result files to the translation data of a task */
class BasicPostProcessorTest
{
    @TempDir
    File dir;

    /**
     * Returns an empty list for data with no mapped file.
     */
    static List<String> mapped(TranslationData zData)
    {
        List<String> zMapped = new ArrayList<String>();
        for (int i = 0; i < zData.getTranslationDBMapInfo().getTranslationDBMapInfoItemCount(); i++)
        {
            var zFile = zData.getTranslationDBMapInfo().getTranslationDBMapInfoItem(i).getMappedFile();
            zMapped.add(zFile.getName() + "=" + zFile.getType());
        }
        // Sorting makes the comparison independent of the order in which mappings were added.
        zMapped.sort(null);
        return zMapped;
    }

    @Test
    void eachSourceDataGetsTheResultsThatStartWithItsName() throws Exception
    {
        // Five results: two for bracket, two for bolt, and washer.jt, which neither washer data
        // takes.
        for (String scResult : new String[] { "bracket.jt", "bracket.jpg", "bolt.jt", "bolt.txt", "washer.jt" })
            Files.writeString(new File(dir, scResult).toPath(), scResult);

        // d0 is the root and refers to d1, d2 and d3; d1's file name fastener.prt matches no
        // result, and d2 and d3 share washer.prt but differ in filetype and in an existing
        // mapping.
        TranslationTask zTask = (TranslationTask) Unmarshaller.unmarshal(TranslationTask.class, new StringReader(
                "<TranslationTask id=\"m1\" service=\"tojt\" provider=\"local\" visdir=\"" + dir.getPath() + "\">" +
                "<TranslationDataRef id=\"d0\"/>" +
                "<TranslationData id=\"d0\"><TranslationSrcInfo filename=\"bracket.prt\" filetype=\"source\"/><TranslationDBMapInfo/>" +
                "<TranslationDataRef id=\"d1\"/><TranslationDataRef id=\"d2\"/><TranslationDataRef id=\"d3\"/></TranslationData>" +
                "<TranslationData id=\"d1\"><TranslationSrcInfo filename=\"fastener.prt\" partname=\"bolt\" filetype=\"source\"/><TranslationDBMapInfo/></TranslationData>" +
                "<TranslationData id=\"d2\"><TranslationSrcInfo filename=\"washer.prt\" filetype=\"property\"/><TranslationDBMapInfo/></TranslationData>" +
                "<TranslationData id=\"d3\"><TranslationSrcInfo filename=\"washer.prt\" filetype=\"source\"/>" +
                "<TranslationDBMapInfo><MappedFile name=\"old.jt\" type=\"DirectModel\"/></TranslationDBMapInfo></TranslationData>" +
                "</TranslationTask>"));
        // The task is held by TranslationTaskUtil before post-processing, as heldTask in TestHome
        // also does.
        TranslationTaskUtil.instance().putTask(zTask);
        // Constructing the factory loads the shipped configuration, whose extensions give .jt and
        // .jpg the types expected below.
        new ProcessorFactory("conf/PostProcessor.xml", null);
        // Empty properties set no BadChars key.
        FileMapperUtil.setBadChars(new Properties());

        TranslationTask[] azHandedOn = new TranslationTask[1];
        BasicPostProcessor zPost = new BasicPostProcessor();
        zPost.setDBHelper(zHandedTask -> azHandedOn[0] = zHandedTask);
        zPost.postProcess(zTask);

        assertEquals(List.of("bracket.jpg=Image", "bracket.jt=DirectModel"), mapped(zTask.getTranslationData(0)));
        // Found by the part name when the file name finds nothing; .txt is no mapped extension
        assertEquals(List.of("bolt.jt=DirectModel"), mapped(zTask.getTranslationData(1)));
        // Property data and data that already has a mapped file are left alone
        assertEquals(List.of(), mapped(zTask.getTranslationData(2)));
        assertEquals(List.of("old.jt=DirectModel"), mapped(zTask.getTranslationData(3)));
        // The same task object reaches the database helper.
        assertSame(zTask, azHandedOn[0]);
    }
}
