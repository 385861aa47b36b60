/*
 * Runs DebugUtil's command line with System.out captured, to check that -enc writes an encrypted
 * password file under the home named by dispatcherclient.home and -dec prints the password back.
 */
package com.teamcenter.translationservice.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.teamcenter.translationservice.TestHome;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugUtilTest
{
    @TempDir
    File dir;

    static String run(String... ascArgs)
    {
        PrintStream zOut = System.out;
        ByteArrayOutputStream zBuffer = new ByteArrayOutputStream();
        // Autoflush puts all printed text into the buffer by the time main returns.
        System.setOut(new PrintStream(zBuffer, true));
        try
        {
            DebugUtil.main(ascArgs);
        }
        finally
        {
            // Restored in finally so that a failing main does not leave output redirected.
            System.setOut(zOut);
        }
        return zBuffer.toString();
    }

    @Test
    void encWritesThePasswordFileAndDecReadsThePasswordBack() throws Exception
    {
        // Writes the home's conf files into dir before the property below points DebugUtil at it.
        new TestHome(dir);
        System.setProperty("dispatcherclient.home", dir.getPath());

        run("-enc", "s3cret pw");
        // The plain password must not appear in the file under cache.
        assertFalse(Files.readString(new File(dir, "cache/DispatcherClient.pwf").toPath()).contains("s3cret"));
        assertEquals("Decrypted password: \"s3cret pw\"", run("-dec").trim());
        // With no option, only the usage line is printed.
        assertEquals("-enc or -dec options need to be specified", run().trim());
    }
}
