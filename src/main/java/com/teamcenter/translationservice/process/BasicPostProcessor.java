/*
 * Maps the files a translation produced in the task's vis directory onto the task's translation
 * data, then updates the client database. postProcess sets the provider, service, extension map
 * and output directory, and loads the BOM preview mapping if it is switched on. It then lists the
 * output files by extension and walks the translation data tree depth first from the root.
 * Property-type data is only collected; source-type data is matched by source file name, then by
 * part name, through the inherited search and mapping helpers. The protected mapPreviewFile
 * variants attach a preview image, from the BOM preview mapping or from files next to the vis
 * file, so in BOM mode postProcess must have run before them.
 */
package com.teamcenter.translationservice.process;

import com.teamcenter.translationservice.task.MappedFile;
import com.teamcenter.translationservice.task.TranslationDBMapInfoItem;
import com.teamcenter.translationservice.task.TranslationData;
import com.teamcenter.translationservice.task.TranslationSrcInfo;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.translationservice.task.TranslationTaskUtil;
import com.teamcenter.translationservice.task.types.TranslationSrcInfoItemFiletypeType;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Basic class file for post processor methods for all providers.
 * Contains methods that are inheritable by post processor implementations for separate providers.
 */
public class BasicPostProcessor extends AbstractPostProcessor
{
    /**
     * Created only in postProcess and only when FileMapperUtil.BOMPREVIEWMAPPING is above zero;
     * both mapPreviewFile variants dereference it in that mode, so they need postProcess to have
     * run first.
     */
    protected BomPreviewMapper     bomPreviewFileMapper;
    /**
     * Return codes of getCadType; UNKNOWN is returned when none of the known extensions occurs
     * anywhere in the name.
     */
    protected static final int     s_iUNKNOWN  = 0;
    protected static final int     s_iPART     = 1;
    protected static final int     s_iASSEMBLY = 2;
    protected static final int     s_iDRAWING  = 3;

    /** Default constructor */
    public BasicPostProcessor()
    {
        // Starts an empty list that doProcessTranslationData fills with property-type translation
        // data; the task util is the shared instance used to fetch root and child data.
        mPropertyData = new ArrayList<TranslationData>();
        mTaskUtil = TranslationTaskUtil.instance();
    }

    /**
     * Maps the translated files in the vis directory to the translation data of the task, starting at the root
     * translation data, and then updates the client database.
     */
    public void postProcess(TranslationTask zTask)
    {
        m_zTaskLogger.trace("BasicPostProcessor::postProcess", 0);

        m_scProvider = zTask.getProvider();
        m_scService = zTask.getService();

        // Called before ascExt is read by the output filter below and by mapSrcToVisFiles.
        loadExtensionMap();
        m_zOutDir = new File(zTask.getVisdir());

        // BOM preview mode is a global switch; when it is on, the mapper reads its preview BOM
        // file from the vis directory once per task, before any preview lookup.
        if (FileMapperUtil.BOMPREVIEWMAPPING > 0)
        {
            bomPreviewFileMapper = new BomPreviewMapper();
            bomPreviewFileMapper.initialise(zTask);
        }

        m_zTaskLogger.debug("Getting root file data to start recursive post process");

        {
            // Only files whose extension is in ascExt are listed, and the same array is handed
            // unchanged through the whole recursive walk.
            FileFilter zFileFilter = new com.teamcenter.translationservice.util.FileFilter(ascExt, "OutputExtension Filter");
            File[] azOutDirFiles = listFiles(m_zOutDir, zFileFilter);
            String scTaskId = zTask.getId();
            // Starts the depth-first walk at the root translation data; a null root ends the walk
            // at once.
            doProcessTranslationData(scTaskId, mTaskUtil.getRootTranslationData(zTask), azOutDirFiles);
        }

        // Runs only after the whole translation data tree has been walked and mapped.
        updateClientDB(zTask);

        m_zTaskLogger.debug("postProcess - END");
    }

    /** Maps the vis files of the given translation data and recurses through its child items. */
    private void doProcessTranslationData(String scTaskId, TranslationData zTransData, File[] azOutDirFiles)
    {
        m_zTaskLogger.trace("BasicPostProcessor::doProcessTranslationData", 0);

        // Null data ends only this branch; the caller's loop goes on with the next sibling.
        if (zTransData == null)
            return;

        {
            // Property-type data is never matched to files here; it is only added to
            // mPropertyData.
            if (zTransData.getTranslationSrcInfo().getFiletype().getType() == TranslationSrcInfoItemFiletypeType.PROPERTY_TYPE)
            {
                m_zTaskLogger.debugHigh("File type is property type");
                mPropertyData.add(zTransData);
            }
            else
            {
                m_zTaskLogger.debugHigh("File type is source type");
                try
                {
                    // Without DB map info nothing is mapped for this data, but its children are
                    // still visited below.
                    if (zTransData.getTranslationDBMapInfo() != null)
                    {
                        m_zTaskLogger.debug("TranslationDBMapInfoItemCount = "
                                + zTransData.getTranslationDBMapInfo().getTranslationDBMapInfoItemCount());

                        boolean qUserDefAttributeFlag = false;
                        TranslationDBMapInfoItem[] azTranslationDBMapInfoItem = zTransData.getTranslationDBMapInfo()
                                .getTranslationDBMapInfoItem();

                        // If all items are user defined attributes without a mapped file then map the vis files
                        for (int i = 0; i < azTranslationDBMapInfoItem.length; i++)
                        {
                            TranslationDBMapInfoItem zTranslationDBMapInfoItem = azTranslationDBMapInfoItem[i];
                            // The first item that lacks a user-defined attribute or already has a
                            // mapped file settles the flag as false; e.g. items {attribute, no
                            // file} then {attribute, file} end false, so nothing is mapped.
                            if (zTranslationDBMapInfoItem.getUserDefAttribute() == null
                                    || zTranslationDBMapInfoItem.getMappedFile() != null)
                            {
                                qUserDefAttributeFlag = false;
                                break;
                            }
                            qUserDefAttributeFlag = true;
                        }

                        // Mapping happens when there are no DB map items at all or when every item
                        // passed the check above; an empty array never sets the flag, so the count
                        // test covers that case.
                        if (zTransData.getTranslationDBMapInfo().getTranslationDBMapInfoItemCount() == 0 || qUserDefAttributeFlag)
                            mapSrcToVisFiles(zTransData, azOutDirFiles);
                    }
                }
                catch (IOException zEx)
                {
                    // An I/O failure while mapping is logged, and the walk still goes on to the
                    // children.
                    m_zTaskLogger.error("Unexpected condition; exception thrown ", zEx);
                }
            }
        }

        // Children are stored as id references and resolved through the task util one by one, so
        // the recursion depth equals the depth of the data tree.
        int nCount = zTransData.getTranslationDataRefCount();
        String scTranslationDataId;
        TranslationData zChildTransData;
        m_zTaskLogger.debugHigh("Iterating through translation data items...");

        for (int i = 0; i < nCount; i++)
        {
            scTranslationDataId = zTransData.getTranslationDataRef(i).getId();
            zChildTransData = mTaskUtil.getTranslationData(scTaskId, scTranslationDataId);
            m_zTaskLogger.debugHigh("Recurse through doProcessTranslationData for child item");
            doProcessTranslationData(scTaskId, zChildTransData, azOutDirFiles);
        }

        m_zTaskLogger.debug("doProcessTranslationData - END");
    }

    /**
     * Maps every vis file found for the data's source file name; only when that search finds
     * nothing is the part name tried, and each hit is passed to setMappedFile.
     */
    protected void mapSrcToVisFiles(TranslationData zTransData, File azVisualizationFiles[]) throws IOException
    {
        m_zTaskLogger.trace("BasicPostProcessor::mapSrcToVisFiles", 0);
        TranslationSrcInfo zSrcInfo = zTransData.getTranslationSrcInfo();
        String scPartname = zSrcInfo.getPartname();
        String scCheckStr = zSrcInfo.getFilename();

        Vector vMappedList = searchMappedFiles(scCheckStr, ascExt);

        // If not found check with partname
        if (vMappedList.size() == 0)
            vMappedList = searchMappedFiles(scPartname, ascExt);

        if (vMappedList.size() > 0)
        {
            Iterator zFileListIterator = vMappedList.iterator();
            String scMappedFile;
            while (zFileListIterator.hasNext())
            {
                // searchMappedFiles returns a raw Vector, and its entries are cast to String file
                // names.
                scMappedFile = (String) zFileListIterator.next();
                setMappedFile(zTransData, scMappedFile);
            }
        }

        m_zTaskLogger.debug("mapSrcToVisFiles - END " );
    }

    /**
     * Looks for a preview image of the best matching vis file and maps it to the translation data.
     * Uses the BOM preview mapping when it is enabled.
     */
    protected boolean mapPreviewFile(String scVisualizationFileDir, String scBestMatchingVisFile, String scVisFileRelPath,
            TranslationData zTransData, String ascPreviewTypes[])
    {
        m_zTaskLogger.trace("BasicPostProcessor::mapPreviewFile", 0);
        boolean qFoundPreview = false;

        String scVisFileName = null, scVisFileNameExt = null, scPreviewFileNamePlusExt = null;
        int nLastPeriodIndex = 0, nVisFileNameExtLength = 0;
        m_zTaskLogger.debug("Attempting to locate preview image... ");

        // A null or empty best match leaves nothing to look for, and no warning is logged in that
        // case.
        if (scBestMatchingVisFile == null || scBestMatchingVisFile.equals(FileMapperUtil.BLANK))
            return false;

        nLastPeriodIndex = scBestMatchingVisFile.lastIndexOf(FileMapperUtil.PERIOD);

        if (FileMapperUtil.BOMPREVIEWMAPPING <= 0)
        {
            // The extension is cut only when the period is neither first nor last: "bolt.jt" gives
            // the base "bolt", while ".jt" or "bolt." are kept whole.
            if (nLastPeriodIndex > 0 && nLastPeriodIndex < scBestMatchingVisFile.length() - 1)
            {
                scVisFileNameExt = scBestMatchingVisFile.substring(nLastPeriodIndex);
                nVisFileNameExtLength = scVisFileNameExt.length();
            }

            char ascBestMatchingVisFileArr[] = scBestMatchingVisFile.toCharArray();
            String scPreviewFileName = String.copyValueOf(ascBestMatchingVisFileArr, 0, scBestMatchingVisFile.length()
                    - nVisFileNameExtLength);

            // A null list falls back to the shared FileMapperUtil.PREVIEWTYPES.
            if (ascPreviewTypes == null)
                ascPreviewTypes = FileMapperUtil.PREVIEWTYPES;

            for (int i = 0; i < ascPreviewTypes.length; i++)
            {
                // Each type is appended to the base, so for "bolt.jt" and a type t the candidate
                // is "bolt" + t; the first type that exists on disk wins.
                scPreviewFileNamePlusExt = scPreviewFileName + ascPreviewTypes[i];
                File zPreviewFile = new File(scVisualizationFileDir + File.separator + scVisFileRelPath + File.separator
                        + scPreviewFileNamePlusExt);
                m_zTaskLogger.debug("Checking directory for " + zPreviewFile.toString() + " ** Visualization dir : "
                        + scVisualizationFileDir);
                m_zTaskLogger.debug("Relative path : " + scVisFileRelPath + " ** Preview file name :" + scPreviewFileNamePlusExt);

                // The relative folder is checked first, and the mapped name keeps that folder as
                // prefix; otherwise the vis directory root is checked and only the bare name is
                // mapped.
                if (zPreviewFile.exists())
                {
                    String scParent = scVisFileRelPath.equals(FileMapperUtil.BLANK) ? FileMapperUtil.BLANK : scVisFileRelPath + File.separator;
                    setMappedFile(zTransData, scParent + scPreviewFileNamePlusExt);
                    qFoundPreview = true;
                    m_zTaskLogger.debug("Found preview file match for " + scBestMatchingVisFile + " is " + scPreviewFileNamePlusExt);
                    break;
                }
                else
                {
                    zPreviewFile = new File(scVisualizationFileDir + File.separator + scPreviewFileNamePlusExt);
                    if (zPreviewFile.exists())
                    {
                        setMappedFile(zTransData, zPreviewFile.getName());
                        qFoundPreview = true;
                        m_zTaskLogger.debug("Found preview file " + scPreviewFileNamePlusExt);
                        break;
                    }
                }
            }
        }
        else
        {
            // In BOM mode the lookup key is the relative path plus the file name, e.g. "sub" and
            // "bolt.jt" give "sub" + separator + "bolt.jt", which must equal a BOM entry ignoring
            // case.
            String scParent = scVisFileRelPath.equals(FileMapperUtil.BLANK) ? FileMapperUtil.BLANK : scVisFileRelPath + File.separator;
            scBestMatchingVisFile = scParent + scBestMatchingVisFile;
            String scVisFile = bomPreviewFileMapper.getPreviewFile(scBestMatchingVisFile);
            if (scVisFile != null)
            {
                setMappedFile(zTransData, scVisFile);
                qFoundPreview = true;
            }
        }

        // In BOM mode the warning shows the name with its relative path prefix.
        if (!qFoundPreview)
            m_zTaskLogger.warn("No preview image could be found for " + scBestMatchingVisFile);

        return qFoundPreview;
    }

    /**
     * Classifies by substring, not by suffix, testing assembly first, then part, then drawing:
     * "a.asm.prt" is an assembly and "x.prt.1" a part. scFilename must not be null.
     */
    protected static int getCadType(String scFilename)
    {
        int nCadType = s_iUNKNOWN;

        if (scFilename.indexOf(FileMapperUtil.ASMEXT) != -1)
            nCadType = s_iASSEMBLY;
        else if (scFilename.indexOf(FileMapperUtil.PRTEXT) != -1)
            nCadType = s_iPART;
        else if (scFilename.indexOf(FileMapperUtil.MDFEXT) != -1 || scFilename.indexOf(FileMapperUtil.ASCEXT) != -1
                || scFilename.indexOf(FileMapperUtil.DWGEXT) != -1 || scFilename.indexOf(FileMapperUtil.DRWEXT) != -1)
            nCadType = s_iDRAWING;

        return nCadType;
    }

    /**
     * Builds the full path of the vis file under its relative folder and asks searchMappedFiles
     * for names with one of the preview types, returning the first hit or null when there is none.
     */
    protected String searchPreviewFile(String scVisualizationFileDir, String scBestMatchingVisFile, String scVisFileRelPath,
            TranslationData zTransData, String ascPreviewTypes[])
    {
        m_zTaskLogger.trace("BasicPostProcessor::searchPreviewFile", 0);
        String scFoundPreviewFileName = null;

        if (ascPreviewTypes == null)
            ascPreviewTypes = FileMapperUtil.PREVIEWTYPES;

        String scVisualizationFile = scVisualizationFileDir + File.separator + scVisFileRelPath + File.separator
                + scBestMatchingVisFile;
        Vector vMappedFiles = searchMappedFiles(scVisualizationFile, ascPreviewTypes);
        if (vMappedFiles.size() > 0)
            scFoundPreviewFileName = (String) vMappedFiles.get(0);

        return scFoundPreviewFileName;
    }

    /**
     * Maps the preview file of the best matching vis file, taken from the BOM preview mapping when it is enabled,
     * otherwise searched next to the vis file.
     */
    protected boolean mapPreviewFile(String scVisualizationFileDir, String scBestMatchingVisFile, String scVisFileRelPath,
            TranslationData zTransData, String ascPreviewTypes[], MappedFile zFileItem)
    {
        m_zTaskLogger.trace("BasicPostProcessor::mapPreviewFile", 0);
        boolean qPreviewFileMapped = false;
        String scPreviewFile = null;

        // Same choice as the other variant: a BOM lookup on the relative path plus name, otherwise
        // searchPreviewFile; the name returned is mapped as given.
        if (FileMapperUtil.BOMPREVIEWMAPPING > 0)
        {
            String scParent = scVisFileRelPath.equals(FileMapperUtil.BLANK) ? FileMapperUtil.BLANK : scVisFileRelPath + File.separator;
            scBestMatchingVisFile = scParent + scBestMatchingVisFile;
            scPreviewFile = bomPreviewFileMapper.getPreviewFile(scBestMatchingVisFile);
        }
        else
        {
            scPreviewFile = searchPreviewFile(scVisualizationFileDir, scBestMatchingVisFile, scVisFileRelPath,
                    zTransData, ascPreviewTypes);
        }

        // A null result, from a BOM miss or an empty search, only logs a warning and returns
        // false.
        if (scPreviewFile != null)
        {
            setMappedFile(zTransData, scPreviewFile);
            m_zTaskLogger.debug("Preview file for " + scBestMatchingVisFile + " := " + scPreviewFile);
            qPreviewFileMapped = true;
        }
        else
            m_zTaskLogger.warn("Cant match any preview file for : " + scBestMatchingVisFile);

        return qPreviewFileMapped;
    }

}
