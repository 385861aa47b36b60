package com.teamcenter.translationservice.util;

import java.util.List;

/**
 * Interface definition for the readBomData method for reading BomData Objects.
 *
 */
public interface IBomReaderWriter
{
	/*
	 * This interface is for handling different formats of BOM File.
	 */
	public List<BomData> readBomData( String bomfile ) throws Exception;
	/*
	 * For Writing the BOM File
	 */
	public void writeBomData( List<BomData> listBomData, String bomFileName ) throws Exception;

	/**
	 * Same as readBomData(String), except each output file is paired with its preview file looked
	 * up in previewBomDataList, which may be null.
	 */
	public List<BomData> readBomData( String bomfile , List<BomData> previewBomDataList) throws Exception;
}
