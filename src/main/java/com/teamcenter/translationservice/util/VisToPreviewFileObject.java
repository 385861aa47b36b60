package com.teamcenter.translationservice.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The getters return the live lists, so changes made by callers alter this object. The preview
 * list can hold null entries.
 */
public class VisToPreviewFileObject implements IVisToPreviewObj 
{

	/**
	  Adds the visfile to the list
	 */
	public void addVisFile(String vis)
	{
		listVisFiles.add( vis );
	}


	/**
	@return ListOfVisFiles
	*/
	public List<String>  getVisFiles()
	{
		return listVisFiles;
	}

	/**
	@return returns a single vis file.
	*/
	public String getVisFile()
	{
		// Returns null when the list is empty or its first entry is null.
		if ( listVisFiles.size() > 0 )
		{
			String visfileName = listVisFiles.get( 0 );
			if( visfileName != null )
				return visfileName;
			else
				return null;
		}
		return null;
	}

	/**
	 Adds the previewfiles to the list
	 */
	public void addPreviewFile(String previewfile)
	{
		listPreviewFiles.add( previewfile );
	}


	/**
	@return returns list of preview files.
	*/
	public List<String>   getPreviewFiles()
	{
		return listPreviewFiles;
	}

	/**
	@return returns a single preview file.
	*/
	public String getPreviewFile()
	{
		// Returns null when the list is empty or its first entry is null.
		if ( listPreviewFiles.size() > 0 )
		{
			String previewfileName = listPreviewFiles.get( 0 );
			if( previewfileName != null )
				return previewfileName;
			else
				return null;
		}
		return null;
	}

	List<String>  listVisFiles = new ArrayList<String>();
	List<String>  listPreviewFiles = new ArrayList<String>();
}
