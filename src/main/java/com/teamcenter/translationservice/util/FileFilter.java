package com.teamcenter.translationservice.util;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
  <code>FileFilter</code> is a utility class used as a filter with a
  <code>JFileChooser</code>.
*/

public class FileFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {

    /**
     * Keys are extensions including the leading dot, e.g. ".jt", and the key "*" accepts every
     * file. The Integer values are never read.
     */
    private Hashtable m_zHt_FileTyp;
    private String m_scDescription;

    /**
      Initialise object from an array of file types and a description.
    */
    public FileFilter(String ascFileTyp[], String scDescription) {
        m_zHt_FileTyp=new Hashtable(ascFileTyp.length);
        for(int i=0;i<ascFileTyp.length;i++)
            m_zHt_FileTyp.put(ascFileTyp[i],new Integer(i));
        m_scDescription=scDescription;
    }

    /**
      Initialise object from a single file type and a description.
    */
    public FileFilter(String scFileTyp, String scDescription) {
        m_zHt_FileTyp=new Hashtable(1);
        m_zHt_FileTyp.put(scFileTyp,new Integer(0));
        m_scDescription=scDescription;
    }

    /**
      Get the extension of a file.
    */
    public String getExtension(File zFile) {
        if(zFile.isDirectory())
            return null;
        return(getExtension(zFile.getName()));
    }

    /**
      Get the extension of a file.
    */
    public static String getExtension(String scFileName) {
        // Returns the text from the last dot, dot included. For example, "model.prt" gives ".prt".
        // It returns null when there is no dot, the dot is the first character (".profile"), or
        // the dot is the last character ("a.").
        int iNdx=scFileName.lastIndexOf('.');
        if(iNdx>0 && iNdx<scFileName.length()-1) {
            return scFileName.substring(iNdx);
        }
        return(null);
    }

    /**
      Get the full extensions of a file.
    */
    public static Vector getFullExtension(String scFileName) {
        // Splits from the first dot into dot-prefixed pieces. For example, "a.b.c" gives [".b",
        // ".c"], ".x.y" gives [".x", ".y"], and "a.b." gives [".b."]. A name without a dot gives
        // an empty Vector.
        Vector vExts = new Vector();
        int lastIndex = scFileName.indexOf('.');
        if(lastIndex>=0 && lastIndex<=scFileName.length()-1) {
            int i =0;
            while (i>=0) {
                int nextIndex = scFileName.indexOf('.',lastIndex+1);
                if(nextIndex>0 && nextIndex<scFileName.length()-1) {
                    String ext =scFileName.substring( lastIndex,nextIndex);
                    vExts.add(ext);
                    i++;
                    lastIndex=nextIndex;
                } else {
                    String ext =scFileName.substring( lastIndex,scFileName.length());
                    vExts.add(ext);
                    i=-1;
                }
            }
            return vExts;
        }
        return vExts;
    }
    /**
      Returns <code>true</code> if the file is accepted by
      the filter.  This is used by
      <code>JFileChooser</code>.
    */
    public boolean accept(File zFile) {
        // Directories are always accepted so the chooser can still navigate.
        if(zFile.isDirectory())
            return(true);

        synchronized(m_zHt_FileTyp) {
            if(m_zHt_FileTyp.get("*")!=null)
                return(true);
        }
        // Any piece may match, so "part.jt.bak" passes a ".jt" filter. Matching is case-sensitive:
        // ".JT" does not match ".jt".
        Vector vExts = getFullExtension(zFile.getName());
        synchronized(m_zHt_FileTyp) 
        {
            if(vExts!=null){
                for (int i=0; i<vExts.size(); i++ ) {
                    String ext = (String)vExts.get(i);
                    if(ext!=null && m_zHt_FileTyp.get(ext)!=null)
                        return(true);
                }
            }
        }

        return(false);
    }

    /**
      The description of this filter.  This is used by
      <code>JFileChooser</code>.
    */
    public String getDescription() {
        return(m_scDescription);
    }

}
