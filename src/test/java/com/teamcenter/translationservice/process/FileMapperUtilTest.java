/*
 * Checks FileMapperUtil's name cleaning: a provider.service.BadChars key overrides the general
 * BadChars, each bad character becomes an underscore, and getValidFileName cleans only the part
 * before the last dot.
 */
package com.teamcenter.translationservice.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class FileMapperUtilTest
{
    @Test
    void aProviderServiceKeyComesBeforeBadCharsAndTheExtensionIsKept()
    {
        Properties zProps = new Properties();
        zProps.setProperty("BadChars", "#.");
        zProps.setProperty("local.clean.BadChars", " ");
        FileMapperUtil.setBadChars(zProps);
        var zLogger = LoggerFactoryUtil.getDefaultTaskLogger();

        // For local.clean only the space is a bad character, so # stays.
        assertEquals("a_b#c", FileMapperUtil.getValidName("local", "clean", "a b#c", zLogger));
        assertEquals("a b_c", FileMapperUtil.getValidName("local", "other", "a b#c", zLogger));
        // The dot inside my_part.v1 is bad under BadChars and becomes _, while .prt is kept.
        assertEquals("my_part_v1.prt", FileMapperUtil.getValidFileName("local", "other", new File("/src/my_part.v1.prt"), zLogger));
        // A leading dot starts no extension, so it is replaced like any other bad character.
        assertEquals("_cfg", FileMapperUtil.getValidFileName("local", "other", new File(".cfg"), zLogger));
    }
}
