/*
 * Declares a holder that pairs output vis file names with their preview file names, readable as
 * lists or as one name.
 */
package com.teamcenter.translationservice.util;

import java.util.List;

public interface IVisToPreviewObj 
{
	abstract public void addVisFile( String scVisFile );
	abstract public void addPreviewFile( String scPreviewFile );
	abstract public List<String> getVisFiles();
	abstract public List<String> getPreviewFiles();
	abstract public String getVisFile();
	abstract public String getPreviewFile();
}
