/*
 * Static helpers that replace configured bad characters in file names with underscores and rename
 * files on disk to the cleaned names, plus shared static settings for preview and BOM mapping. Bad
 * characters come from a Properties object that setBadChars must supply before any name is
 * cleaned, and results per key are cached in a static map. getValidName is the core step; the
 * other helpers split a name at its periods, clean the part before the extension, and rebuild the
 * name or rename the file.
 */
package com.teamcenter.translationservice.process;

import com.teamcenter.tstk.util.log.ITaskLogger;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Contains a set of util functions to manipulate file names and extensions.
 */
public class FileMapperUtil
{
    /**
     * Set by setBadChars and read on every cache miss.
     */
    private static Properties m_zProp;

    public static final String    BADCHARS                = "BadChars";                         //$NON-NLS-1$
    static final String           PERIOD                  = ".";                               //$NON-NLS-1$
    public static final String    JTEXTENSION             = ".jt";                             //$NON-NLS-1$
    public static final String    CGMEXTENSION            = ".cgm";                            //$NON-NLS-1$
    public static final String    JPGEXTENSION            = ".jpg";                            //$NON-NLS-1$
    public static final String    JPEGEXTENSION           = ".jpeg";                           //$NON-NLS-1$
    public static final String    JTFILEFILTER            = "JTFileFilter";                    //$NON-NLS-1$
    static final String           ASMEXT                  = ".asm";                            //$NON-NLS-1$
    static final String           PRTEXT                  = ".prt";                            //$NON-NLS-1$
    static final String           MDFEXT                  = ".mdf";                            //$NON-NLS-1$
    static final String           ASCEXT                  = ".asc";                            //$NON-NLS-1$
    static final String           DWGEXT                  = ".dwg";                            //$NON-NLS-1$
    static final String           DRWEXT                  = ".drw";                            //$NON-NLS-1$
    static final String           HARNESSEXT              = "_Harness.jt";                     //$NON-NLS-1$
    /**
     * Mutable shared settings; PREVIEWTYPES is the default preview list of BasicPostProcessor, and
     * BOMPREVIEWMAPPING above zero switches preview lookup to the BOM file.
     */
    public static String[]        PREVIEWTYPES            = null;
    public static int             PREVIEWMAPPING          = 0;
    public static int             NAMINGCONTEXT           = 2;
    static final char             UNDERSCORE              = '_';
    static final String           BLANK                   = "";                                //$NON-NLS-1$

    /**
     * Created by setBadChars; holds only strings found under their own specific key.
     */
    static Map<String, String>    m_zBadCharsMap          = null;

    public static int             BOMPREVIEWMAPPING       = 0;



    /*
     * This needs to be set by either Post or Pre Processors so that FileMapperUtil can obtain the bad character string.
     */
    public static void setBadChars(final Properties zProp)
    {
        // The cache is created once and kept, so strings cached from an earlier Properties object
        // still win over a newly set one.
        if (m_zBadCharsMap == null)
            m_zBadCharsMap = new HashMap<String, String>();
        m_zProp = zProp;
    }

    /**
     * Looks in the cache, then under the specific key, then under the default BadChars key; only a
     * specific-key hit is cached, so the default is read from the properties on every call.
     */
    private static String getBadCharString(final String scKey, final ITaskLogger zTaskLogger)
    {
        // Retrieve relevant bad chars string
        String scBadChars = m_zBadCharsMap.get(scKey);
        if (scBadChars == null)
        {
            scBadChars = m_zProp.getProperty(scKey);
            if (scBadChars != null)
            {
                zTaskLogger.debug("Found bad character property for key " + scKey);
                m_zBadCharsMap.put(scKey, scBadChars);
            }
            else
            {
                scBadChars = m_zProp.getProperty(BADCHARS);
                zTaskLogger.debug("Passed in key " + scKey + " not found. " + "Using default Bad character property key "
                        + BADCHARS);
            }
        }

        // Listing the characters writes one log line each, so it is done only at debugHigh level.
        if (scBadChars != null && zTaskLogger.isDebugHighEnabled())
        {
            final char[] acBadCharsArray = scBadChars.toCharArray();
            zTaskLogger.debug("Bad characters replaced by '_' during translation pre/post processing: ");
            for (int i = 0; i < acBadCharsArray.length; i++)
            {
                zTaskLogger.debug(" Bad Character: " + acBadCharsArray[i]);
            }
        }
        return scBadChars;
    }

    /** Returns the name with every configured bad character replaced by an underscore. */
    public static String getValidName(final String scProvider, final String scService, String scName,
            final ITaskLogger zTaskLogger)
    {
        // The key is provider.service.BadChars, e.g. provider "p" and service "s" give
        // "p.s.BadChars".
        final String scBadChars = getBadCharString(scProvider + PERIOD + scService + PERIOD + BADCHARS, zTaskLogger);
        // With no string under either key the name is returned unchanged.
        if (scBadChars == null)
        {
            zTaskLogger.warn("Bad chars array is empty");
            return scName;
        }
        else
        {
            final char[] acBadCharsArray = scBadChars.toCharArray();
            for (int i = 0; i < acBadCharsArray.length; i++)
            {
                // Each listed character is replaced everywhere it occurs: bad chars "# " turn "a#b
                // c" into "a_b_c".
                scName = scName.replace(acBadCharsArray[i], UNDERSCORE);
            }
            return scName;
        }
    }

    /**
     * Returns cleaned prefixes, each with one more extension removed: "a.b.jt" gives {"a.b", "a",
     * null, ...}: ten entries, or one for each period of a name with more.
     */
    public static String[] cleanVisFileName(final String scProvider, final String scService, final File zFile,
            final ITaskLogger zTaskLogger)
    {
        String scFileName = zFile.getName();
        int nLastIndexOfPeriod = -1, nOffset = 0;
        String scFileNameCopy = scFileName;
        // One slot per period, with at least ten; a name without periods returns all nulls.
        String[] azReturnStringArr = new String[Math.max(10, scFileName.length() - scFileName.replace(PERIOD, "").length())];
        int iPointer = 0;
        // Each pass cuts off the last period and what follows, then stores the cleaned rest:
        // "a.b.jt" gives "a.b", then "a", and the loop stops.
        while (scFileNameCopy.lastIndexOf(PERIOD) != -1)
        {
            iPointer++;
            nLastIndexOfPeriod = scFileNameCopy.lastIndexOf(PERIOD);
            nOffset = scFileNameCopy.length() - nLastIndexOfPeriod;
            final char[] ascFileNameCopy = scFileNameCopy.toCharArray();
            scFileNameCopy = String.copyValueOf(ascFileNameCopy, 0, scFileNameCopy.length() - nOffset);
            azReturnStringArr[iPointer - 1] = getValidName(scProvider, scService, scFileNameCopy, zTaskLogger);
        }
        return azReturnStringArr;
    }

    public static String getValidVisFileName(final String scProvider, final String scService, final File zFile,
            final ITaskLogger zTaskLogger)
    {
        String scFileName = zFile.getName();
        int nLastIndexOfPeriod = -1, nOffset = 0;
        int iPointer = 0;
        String scFileNameCopy = scFileName;
        String validVisFileName = scFileName;

        // This loop only counts periods; iPointer ends equal to their number.
        while (scFileNameCopy.lastIndexOf(PERIOD) != -1)
        {
            iPointer++;
            nLastIndexOfPeriod = scFileNameCopy.lastIndexOf(PERIOD);
            nOffset = scFileNameCopy.length() - nLastIndexOfPeriod;
            final char[] ascFileNameCopy = scFileNameCopy.toCharArray();
            scFileNameCopy = String.copyValueOf(ascFileNameCopy, 0, scFileNameCopy.length() - nOffset);
        }

        // Only names with two or more periods are renamed; the last extension is kept and the rest
        // is cleaned, e.g. with "." as a bad char "a.b.jt" becomes "a_b.jt".
        if (iPointer > 1)
        {
            // Get the new name.
            final String exVisFileName = zFile.getAbsolutePath();
            final String parent = zFile.getParent() != null ? zFile.getParent() + File.separator : "";
            final String extension = scFileName.substring(scFileName.lastIndexOf(PERIOD));

            final String validFileName = getValidName(scProvider, scService, scFileName.substring(0, scFileName.lastIndexOf(PERIOD)), zTaskLogger);
            final String newVisFileName = parent + validFileName + extension;
            zTaskLogger.debug("Renaming " + exVisFileName + " to " + newVisFileName);
            final File newVisFile = new File(newVisFileName);

            // The new name is returned unless the rename below fails.
            validVisFileName = newVisFile.getName();

            // Rename
            if (!zFile.renameTo(newVisFile))
            {
                zTaskLogger.warn("Renaming " + exVisFileName + " to " + newVisFileName + " failed.");
                // On a failed rename the original name is returned, so the result is the name the
                // file still has.
                validVisFileName = scFileName;
            }

        }
        return validVisFileName;
    }

    public static void cleanFileNames(final String scProvider, final String scService, final File zDir, final FileFilter zFilter,
            final ITaskLogger zTaskLogger)
    {
        File[] azListFile = null;
        // A null filter lists every entry of the directory; zDir must be an existing directory,
        // since listFiles returns null otherwise.
        if (zFilter == null)
            azListFile = zDir.listFiles();
        else
            azListFile = zDir.listFiles(zFilter);

        for (int i = 0; i < azListFile.length; i++)
        {
            // Every listed entry goes through a rename, even if its name is already valid; a
            // failed rename is only warned about.
            renameBadCharsFile(scProvider, scService, azListFile[i], zTaskLogger);
        }
    }

    private static void renameBadCharsFile(final String scProvider, final String scService, final File zFile, final ITaskLogger zTaskLogger)
    {
        final String validNewNameWDir = getValidFileNameWDir(scProvider, scService, zFile, zTaskLogger);
        if (!zFile.renameTo(new File(validNewNameWDir)))
            zTaskLogger.warn("Rename to " + validNewNameWDir + " failed.");
    }

    private static String getValidFileNameWDir(final String scProvider, final String scService, final File zFile, final ITaskLogger zTaskLogger)
    {
        final String validName = getValidFileName(scProvider, scService, zFile, zTaskLogger);
        zTaskLogger.debug("Valid name: " + validName);
        // Keeps the file in its own folder; a file without a parent gets a bare name.
        final String parent = zFile.getParent() != null ? zFile.getParent() + File.separator : ""; //$NON-NLS-1$ //$NON-NLS-2$
        return parent + validName;
    }

    public static String getValidFileName(final String scProvider, final String scService, final File zFile, final ITaskLogger zTaskLogger)
    {
        zTaskLogger.debug("Original file name: " + zFile.getName());
        
        // Get the file extension and name.
        final String filenameWExt = zFile.getName();
        final int lastPeriodIdx = filenameWExt.lastIndexOf(PERIOD);
        // Only the last extension is kept, and it is never cleaned; a leading period as in ".cfg"
        // counts as part of the name. E.g. with a space as bad char, "my part.prt" becomes
        // "my_part.prt".
        final String ext = lastPeriodIdx > 0 ? filenameWExt.substring(lastPeriodIdx) : "";
        final String name = lastPeriodIdx > 0 ? filenameWExt.substring(0, lastPeriodIdx) : filenameWExt;
        
        if (zTaskLogger.isDebugEnabled())
        {
            zTaskLogger.debug("File name (w ext): " + filenameWExt);
            zTaskLogger.debug("File name: " + name);
            zTaskLogger.debug("File ext: " + ext);
        }
        
        return getValidName(scProvider, scService, name, zTaskLogger) + ext;
    }
}
