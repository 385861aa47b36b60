/*
 * Base for post-processors that find the translation output files belonging to a source file,
 * record each one with a type in the task's translation data, and then pass the task to a database
 * helper. loadExtensionMap fills the list of extensions to search and the extension-to-type map
 * from the configured parser. searchMappedFiles walks m_zOutDir recursively once per extension,
 * keeps files whose names start with the source's base name, and returns their paths relative to
 * that directory. setMappedFile turns each path into a mapped file entry, and updateClientDB hands
 * the task to IDBHelper. m_zOutDir, m_scProvider, m_scService and m_vExtensionMap are shared state
 * and must be set before the methods that read them.
 */
package com.teamcenter.translationservice.process;

import com.teamcenter.translationservice.task.MappedFile;
import com.teamcenter.translationservice.task.TranslationDBMapInfoItem;
import com.teamcenter.translationservice.task.TranslationData;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.translationservice.task.TranslationTaskUtil;
import com.teamcenter.tstk.util.log.ITaskLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public abstract class AbstractPostProcessor implements IPostProcessor {

    /**
     * Root of the recursive search; relative paths of matches are measured from it, so it must be
     * set before searchMappedFiles runs.
     */
    protected File m_zOutDir;
    protected List mPropertyData;
    protected TranslationTaskUtil mTaskUtil;

    /**
     * Extensions to search for; holds the single entry "*" until loadExtensionMap replaces it with
     * the configured keys.
     */
    protected String[] ascExt = { "*" };
    /**
     * Only stored and returned in this class.
     */
    private boolean m_qPreProcessFlag = false;

    protected IDBHelper mDBHelper;
    protected ITaskLogger m_zTaskLogger =  LoggerFactoryUtil.getDefaultTaskLogger();
    
    /**
     * Provider and service select the extension map and are passed to getValidName, so they must
     * be set before loadExtensionMap or searchMappedFiles.
     */
    protected String m_scProvider;
    protected String m_scService;
    /**
     * Maps an extension key to a file type; setFileData reads it, so loadExtensionMap must run
     * first.
     */
    protected Map m_vExtensionMap;

    public static final String s_scUNKNOWN = "unknown";

    @Override
    public void setDBHelper(IDBHelper dbHelper) {
        mDBHelper = dbHelper;
    }
    
    public boolean getPreProcessFlag() {
        return m_qPreProcessFlag;
    }

    @Override
    public void setPreProcessFlag(boolean qPreProcessFlag) {
        m_qPreProcessFlag = qPreProcessFlag;
    }
    
    @Override
    public void setTaskLogger(ITaskLogger zTaskLogger)
    {
        m_zTaskLogger = zTaskLogger;
    }
    
    public void loadExtensionMap()
    {
        // The service- and provider-specific map takes priority; the default map is used only when
        // that map has no keys.
        m_vExtensionMap = ProcessorFactory.m_zPostProcessorXmlParser.getFileMapperExtensions(m_scService, m_scProvider);
        Set zExtensionSet = m_vExtensionMap.keySet();
        
        if(!zExtensionSet.isEmpty())
        {
            ascExt = new String[zExtensionSet.size()];
            Iterator zVisExtIterator = zExtensionSet.iterator();
            
            int i = 0;
            while(zVisExtIterator.hasNext())
            {
                ascExt[i] = (String) zVisExtIterator.next();
                i++;
            }
        }
        else
        {
            m_vExtensionMap = ProcessorFactory.m_zPostProcessorXmlParser.getDefaultFileMapperExtensions();
            zExtensionSet = m_vExtensionMap.keySet();
            // If the default map is also empty, ascExt becomes a zero-length array and later
            // searches find nothing.
            ascExt = new String[zExtensionSet.size()];
            Iterator zVisExtIterator = zExtensionSet.iterator();
            
            int i = 0;
            while(zVisExtIterator.hasNext())
            {
                ascExt[i] = (String) zVisExtIterator.next();
                i++;
            }
        }
    }
    
    protected void updateClientDB(TranslationTask zTask)
    {
        m_zTaskLogger.trace("AbstractPostProcessor::updateClientDB", 0);


        // At the highest debug level the task is written to output.xml in its vis directory, with
        // the database password blanked for the write and restored afterwards so it does not
        // appear in the file.
        if (m_zTaskLogger.isDebugHighEnabled())
        {
            String scXmlOutputFile = zTask.getVisdir() + File.separator + "output.xml";
            String scPasswd = zTask.getDBInfo().getPasswd();
            
            zTask.getDBInfo().setPasswd(null);
            TranslationTaskUtil.writeTaskXmlFile(zTask, scXmlOutputFile, m_zTaskLogger);
            zTask.getDBInfo().setPasswd(scPasswd);
        }

        // Without a helper from setDBHelper nothing is written to the database; only an error is
        // logged.
        if (mDBHelper != null) {
            m_zTaskLogger.info("DBHelper Class = " + mDBHelper.getClass());
            mDBHelper.createAndRelateInDB(zTask);
        } else {

            m_zTaskLogger.error("DBHelper Class is not set");
        }
    }

    protected File[] listFiles(File outDir, FileFilter filter) {
        m_zTaskLogger.trace("AbstractPostProcessor::listFiles", 0);

        ArrayList reqdFiles = new ArrayList();
        // Files the filter accepts in this directory come first, then the matches of every
        // subdirectory; subdirectories are searched whether or not the filter accepts them.
        File[] allFiles = outDir.listFiles();
        File[] relevantFiles = outDir.listFiles(filter);

        // File.listFiles returns null when the path is not a readable directory, and that case
        // adds nothing.
        if (relevantFiles != null) {
            for (int j = 0; j < relevantFiles.length; j++) {
                if (!relevantFiles[j].isDirectory())
                    reqdFiles.add(relevantFiles[j]);
            }
        }

        if (allFiles != null) {
            for (int i = 0; i < allFiles.length; i++) {
                if (allFiles[i].isDirectory()) {
                    // The recursive call returns only regular files, so matches at any depth end
                    // up in one flat array.
                    File[] subDirFiles = listFiles(allFiles[i], filter);

                    for (int k = 0; k < subDirFiles.length; k++) {
                        if (!subDirFiles[k].isDirectory())
                            reqdFiles.add(subDirFiles[k]);
                    }
                }
            }
        }


        File[] retFiles = new File[reqdFiles.size()];
        retFiles = (File[]) reqdFiles.toArray(retFiles);

        return retFiles;
    }

    protected Vector searchMappedFiles(String scMatchingPattern,
            String[] ascOutputExt) {
        Vector vFoundMappedFiles = new Vector();
        
        m_zTaskLogger.trace("AbstractPostProcessor::searchMappedFiles(sourceFile, ascOutputExt)", 0);

        if (scMatchingPattern == null || scMatchingPattern.length() == 0) {

            m_zTaskLogger
                    .debug("Matching Pattern is null or blank");
            return vFoundMappedFiles;
        }

        // Removes the extension, then any leading directories: dir/sub/bracket.prt becomes
        // dir/sub/bracket, then bracket. A dot at index 0 is left in place.
        int iIndex = scMatchingPattern.lastIndexOf(".");

        if (iIndex > 0) {
            scMatchingPattern = scMatchingPattern.substring(0, iIndex);
        }

        m_zTaskLogger.debug("MatchingPattern: " + scMatchingPattern
                + " Number of output Extensions: " + ascOutputExt.length
                + " Search Directory: " + m_zOutDir);

        // The platform separator is turned into '/' so that one lastIndexOf finds the last
        // directory boundary.
        scMatchingPattern = scMatchingPattern.replace(File.separatorChar, '/');
        int indexofFileSeparator = scMatchingPattern.lastIndexOf('/');
        if(indexofFileSeparator > 0)
        {
            scMatchingPattern = scMatchingPattern.substring(indexofFileSeparator + 1);
        }
                
        m_zTaskLogger.debug("MatchingPattern: " + scMatchingPattern);
        
        String scSanitizedFileName = FileMapperUtil.getValidName(m_scProvider, m_scService, scMatchingPattern, m_zTaskLogger);
        m_zTaskLogger.debug("Sanitized FileName: " + scSanitizedFileName);
        
        // Each extension is searched separately, so a file accepted by several extension filters
        // is added once per filter.
        for (int i = 0; i < ascOutputExt.length; i++) {
            m_zTaskLogger.debugHigh("OutputExtension: " + ascOutputExt[i]);
            FileFilter zFileFilter = new com.teamcenter.translationservice.util.FileFilter(
                    ascOutputExt[i], "OutputExtension Filter");

            File[] azFile = listFiles(m_zOutDir, zFileFilter);

            for (int item = 0; item < azFile.length; item++) {
                File zFile = azFile[item];
                String scFileName = zFile.getName();
                m_zTaskLogger.debugHigh("File to Compare " + scFileName);

                // A name matches if it starts with either the raw base name or the name from
                // getValidName; with base bracket, both bracket.jt and bracket_2.jt match.
                if (scFileName.startsWith(scMatchingPattern) || scFileName.startsWith(scSanitizedFileName)) {
                    String scVisFileRelPath = null;

                    try {
                        scVisFileRelPath = getOutFileRelativePath(zFile);
                    }
                    catch (IOException zEx)
                    {
                        m_zTaskLogger.error("IOException ", zEx);
                        // A file whose path cannot be resolved is skipped, and the search goes on.
                        continue;
                    }
                    
                    String scFoundMappedFile = null;
                    // Files directly in m_zOutDir are reported by bare name; deeper files get
                    // their relative directory in front, e.g. /sub/a, then a separator, then
                    // bracket.jt.
                    if (scVisFileRelPath.length() == 0) {

                        scFoundMappedFile = scFileName;
                    }

                    else {

                        scFoundMappedFile = scVisFileRelPath + File.separator
                                + scFileName;
                    }

                    vFoundMappedFiles.add(scFoundMappedFile);
                    m_zTaskLogger.debug("Found mapped file match for " + scMatchingPattern + " is "
                            + scFoundMappedFile);
                }
            }
        }

        if (vFoundMappedFiles.isEmpty()) {
            m_zTaskLogger.debug("No match found for " + scMatchingPattern);
        }
        return vFoundMappedFiles;
    }

    protected String getOutFileRelativePath(File visFile) throws IOException{
        m_zTaskLogger.trace("AbstractPostProcessor::getOutFileRelativePath", 0);
        String outFileRelPath = "";

        m_zTaskLogger.debug("   Path Information: " + visFile.getCanonicalPath());

        m_zTaskLogger.debug("      VisFile Name = " + visFile.getCanonicalPath());
        String visFileCanonicaPath = visFile.getParentFile()
                .getCanonicalPath();


        String  scOutDirCanonicalPath = m_zOutDir.getCanonicalPath();

        m_zTaskLogger.debug("      VisFile Canonical Path =" + visFileCanonicaPath);
        m_zTaskLogger.debug("      Output Directory Canonical Path = " + scOutDirCanonicalPath);

        String visFileParentDir = visFile.getParentFile().getCanonicalPath();
        m_zTaskLogger.debug("      VisFile Parent Directory = " + visFileParentDir);

        // Paths are compared case-insensitively. When they differ, the output directory prefix is
        // cut off by length: out dir /out and parent /out/sub/a give /sub/a, leading separator
        // included. This depends on the parent lying under m_zOutDir.
        if (!visFileParentDir.equalsIgnoreCase(scOutDirCanonicalPath)) {
            outFileRelPath = visFileCanonicaPath.substring(scOutDirCanonicalPath.length(),
                visFileCanonicaPath.length());
        }

        m_zTaskLogger.debug("      Output File Relative Path = " + outFileRelPath);
        return outFileRelPath;
    }

     /**
      * Takes the type from the file's extension through setFileData, then appends a new map item
      * to the translation data.
      */
     public void setMappedFile(TranslationData zTransData, String scMatchedFile) {
        TranslationDBMapInfoItem zTranslationDBMapInfoItem = new TranslationDBMapInfoItem();

        MappedFile zFileItem = new MappedFile();

        setFileData(zFileItem, scMatchedFile);

        zTranslationDBMapInfoItem.setMappedFile(zFileItem);

        zTransData.getTranslationDBMapInfo().addTranslationDBMapInfoItem(
                zTranslationDBMapInfoItem);
    }

    public void setMappedFile(TranslationData zTransData,
            String scMatchedFile, String scType) {

        // Uses the caller's type as given, without the extension map.
        TranslationDBMapInfoItem zTranslationDBMapInfoItem = new TranslationDBMapInfoItem();
        MappedFile zMappedFile = new MappedFile();
        zMappedFile.setName(scMatchedFile);
        zMappedFile.setType(scType);
        zTranslationDBMapInfoItem.setMappedFile(zMappedFile);
        zTransData.getTranslationDBMapInfo().addTranslationDBMapInfoItem(
                zTranslationDBMapInfoItem);
    }

    public  void setFileData(MappedFile zMappedFile, String scFile)
    {
        zMappedFile.setName(scFile);
        
        // Types are looked up by lowercase dotted extension, so bracket.JT is looked up as .jt.
        // With no map entry the type falls back to jt, and with no extension it falls back to
        // unknown.
        String scExt = getExtension(scFile);
        String scType = (String)m_vExtensionMap.get(scExt);
        if(scType != null) 
        {
            zMappedFile.setType(scType);
        } 
        else {
            m_zTaskLogger.debug("Type is not set, using file extension as type."); 
            
            if(scExt != null) 
            { 
                zMappedFile.setType(scExt.substring(1));
            } 
            else 
            {
                zMappedFile.setType(s_scUNKNOWN);                
            }
        }
    }
    
   private static String getExtension(String scFileName) {
        String scExt = null;
        // Returns null for a null or empty name, for a dot only at index 0 (.hidden) and for a
        // trailing dot (part.). Otherwise it returns a dot plus the lowercased text after the last
        // dot.
        if (scFileName != null && !scFileName.equals("")) {
            int i = scFileName.lastIndexOf(".");
            if (i > 0 && i < scFileName.length() - 1) {
                scExt = "." + scFileName.substring(i + 1).toLowerCase();
            }
        }
        return scExt;
    }

}
