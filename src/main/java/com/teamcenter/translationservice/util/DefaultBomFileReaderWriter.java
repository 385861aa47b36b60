package com.teamcenter.translationservice.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class reads and writes the data of a bom file
 *
 */

public class DefaultBomFileReaderWriter implements IBomReaderWriter
{
	/**
	* Default Constructor
	*/
	public DefaultBomFileReaderWriter()
	{

	}

	/**
	 * Method to read the specified bomfile and return its contents as a list of BomData objects
	 * @param bomFileName
	 * @return List<BomData>
	 * @throws Exception
	 */
	public List<BomData> readBomData( String bomFileName ) throws Exception
	{
		// Opens the file read-only. A missing file is reported as a plain Exception whose message
		// is the whole debug log accumulated by this instance, not just this call's message.
		try
		{
			bomFileReader = new RandomAccessFile( bomFileName , "r" );
		}
		catch( FileNotFoundException fex )
		{
			logDebug = logDebug.concat( "Bom File " + bomFileName + " not found" );
			throw new Exception( logDebug );
		}

		// The malformed case has to stay above the general catch. Both paths rethrow a plain
		// Exception carrying the debug log, so the original exception type is not passed on.
		try
		{
			populateData();
		}
		catch( BomFileMalformedException bmException )
		{
			logDebug = logDebug.concat( "Bom File " + bomFileName + "  Malformed" );
			throw new Exception( logDebug );
		}
		catch( Exception ex )
		{
			logDebug = logDebug.concat( "Exception populating using BOM File " + bomFileName );
			throw new Exception( logDebug );
		}
		finally
		{
			// Runs on both success and failure. close() can throw IOException, which leaves this
			// method in place of any exception thrown above.
			if ( bomFileReader != null )
			{
				bomFileReader.close();
			}
		}

		// populateData appends to the instance list and nothing here clears it, so a second call
		// on the same object returns earlier entries as well.
		return listBomData;
	}
	
	/**
	 * Method to write the input data list contents into the specified bomfile name
	 */
	public void writeBomData( List<BomData> listBomData , String bomFileName ) throws Exception
	{
		// The caller's list becomes the instance list, so a later debugLog() or read on this
		// object sees it and appends to it.
		this.listBomData = listBomData;
		try
		{
			// Mode "rw" creates the file if needed and writes from offset 0; write() then cuts
			// off any old content beyond the new data.
			bomFileReader = new RandomAccessFile( bomFileName , "rw" );
		}
		catch( FileNotFoundException fex )
		{
			// As in readBomData, the failure is thrown with the debug log.
			logDebug = logDebug.concat( "Bom File " + bomFileName + " not found" );
			throw new Exception( logDebug );
		}
		
		try
		{
			write();
		}
		finally
		{
			try
			{
				if ( bomFileReader != null )
				{
					bomFileReader.close();
				}
			}
			catch( IOException ioex )
			{
				logDebug = logDebug.concat( "Error closing Bom File Reader for " +  bomFileName );
			}
		}
	}

	/**
	 * Method to read the specified bomfile and return
	 * its contents as a list of BomData objects 
	 * The previewBomDataList is used to look up the preview file of each output file
	 * 
	 * @param bomFileName
	 * @return List<BomData>
	 * @throws Exception
	 */
	public List<BomData> readBomData( String bomFileName , List<BomData> previewBomDataList ) throws Exception
	{
		// Same opening and error handling as readBomData(String), but output entries are built as
		// IVisToPreviewObj instead of strings.
		try
		{
			bomFileReader = new RandomAccessFile( bomFileName , "r" );
		}
		catch( FileNotFoundException fex )
		{
			logDebug = logDebug.concat( "Bom File " + bomFileName + " not found" );
			throw new Exception( logDebug );
		}

		try
		{
			populateData( previewBomDataList );
		}
		catch( BomFileMalformedException bmException )
		{
			logDebug = logDebug.concat( "Bom File " + bomFileName + " Malformed" );
			throw new Exception( logDebug );
		}
		catch( Exception ex )
		{
			logDebug = logDebug.concat( "Exception populating using BOM File " + bomFileName );
			throw new Exception( logDebug );
		}
		finally
		{
			if ( bomFileReader != null )
			{
				bomFileReader.close();
			}
		}

		return listBomData;
	}

	/**
	 * Method to read the data from bomfile 
	 * @throws BomFileMalformedException
	 */
    void populateData() throws BomFileMalformedException, IOException
    {
		// Expected layout per block: input file lines, a ":" line, output file lines, then a ";"
		// line. For example, "a.prt", ":", "a.jt", ";" gives one BomData with input a.prt and
		// output a.jt. A block is stored only when its ";" is read, so a trailing block without
		// ";" is dropped. A read error is logged and thrown on.
		try
		{
			String 	str ;
			boolean sourceFileFlag = true;

			BomData bomData = new BomData();

			while( ( str = bomFileReader.readLine() ) != null )
			{
				// Only truly empty lines are skipped. A line of spaces is taken as a file name.
				if ( !str.equals( "" ) ) // Ignore any empty lines
				{
					if ( sourceFileFlag )
					{
						// A ";" before the ":" of the current block breaks the layout.
						if ( str.equals( ";" ))
							throw new BomFileMalformedException();

						if ( str.equals( ":" ) )
						{
							sourceFileFlag = false;
							continue;
						}
						else
							bomData.addInputFiles( str );
					}
					else
					{
						// A second ":" inside the output section breaks the layout.
						if ( str.equals( ":" )) 
							throw new BomFileMalformedException();

						if ( str.equals( ";" ))
						{
							sourceFileFlag = true;
							listBomData.add( bomData );
							bomData = new BomData();
						}
						else
						{
							bomData.addOutputFiles( str );
						}
					}
				}
			}
		}
		catch( IOException ex )
		{
			logDebug = logDebug.concat( "Can't read from bom file" );
			throw ex;
		}
    }

	/**
	 * Method to read data from the bomfile and use it to populate list of BomData
	 * 
	 * @param previewBomDataList
	 * @throws BomFileMalformedException 
	 * 		Thrown when the presence of the ":" and ";" tokens do not conform to the conventional usage.
	 */
    void populateData(List<BomData> previewBomDataList) throws BomFileMalformedException, IOException
    {
		// Same layout and rules as populateData(). Each output line becomes its own
		// IVisToPreviewObj holding one vis file.
		try
		{
			String 	str ;
			boolean sourceFileFlag = true;

			BomData bomData = new BomData();

			while( ( str = bomFileReader.readLine() ) != null )
			{
				if ( !str.equals( "" ) ) // Ignore any empty lines
				{
					if ( sourceFileFlag )
					{
						if ( str.equals( ";" ))
							throw new BomFileMalformedException();

						if ( str.equals( ":" ) )
						{
							sourceFileFlag = false;
							continue;
						}
						else
							bomData.addInputFiles( str );
					}
					else
					{
						if ( str.equals( ":" )) 
							throw new BomFileMalformedException();

						if ( str.equals( ";" ))
						{
							sourceFileFlag = true;
							listBomData.add( bomData );
							bomData = new BomData();
						}
						else
						{
							IVisToPreviewObj visAndPreviewFile = new VisToPreviewFileObject ();

							// Without a preview list, the object holds only the vis file and its
							// getPreviewFile() returns null.
							if ( previewBomDataList != null )
							{
								visAndPreviewFile.addVisFile( str );
								// Null when no preview entry matches. It is still added, so the
								// preview list then holds a null entry.
								String prevFile = getPreviewFile ( str , previewBomDataList );
								visAndPreviewFile.addPreviewFile( prevFile );
							}
							else
							{
								visAndPreviewFile.addVisFile( str );
							}
							bomData.addOutputFiles( visAndPreviewFile );
						}
					}
				}
			}
		}
		catch( IOException ex )
		{
			logDebug = logDebug.concat( "Can't read from bom file" );
			throw ex;
		}
    }
    
    /**
     * Method to retrieve the preview file name corresponding to the specified visfile name
     * @param scVisFileName
     * 		String : visfile name
     * @param previewBomDataList
     * 		List<BomData> : list of BomData
     * @return
     * 		String : preview file name
     */
	private String getPreviewFile(String scVisFileName, List<BomData> previewBomDataList) 
	{
		// Matches against the first input of each preview entry, ignoring case, and returns the
		// first output of the first match. Outputs are cast to String, so the preview list must
		// come from readBomData(String), not from the preview-aware overload.
		String scPreviewFile = null;
		Iterator<BomData> iPreviewBomDataList = previewBomDataList.iterator();
		while ( iPreviewBomDataList.hasNext() )
		{
			BomData bData = iPreviewBomDataList.next ();
			String scVisFile = bData.getInputVector().get(0);
			if ( scVisFile.equalsIgnoreCase( scVisFileName ) )
			{
				scPreviewFile = (String) bData.getOutputVector().get(0);
				break;
			}
		}
		return scPreviewFile;
	}

	/**
	 * Method to write list item showing Source and Translated files.
	 */
    private void write() throws Exception
    {
    	// Writes the layout populateData() reads: inputs, ":", outputs, ";", each ending in "\n".
    	// writeBytes keeps only the low byte of each char. Outputs are cast to String, so lists
    	// read with preview data cannot be written here.
    	try
    	{
			Iterator<BomData> it = listBomData.iterator();
			while ( it.hasNext() )
			{
				BomData bomdata = it.next ();

				List<String> listInputValues = bomdata.getInputVector();
				Iterator<String> itInputValues = listInputValues.iterator ();
				while ( itInputValues.hasNext() )
				{
					String sFileName = itInputValues.next();
					bomFileReader.writeBytes( sFileName );
					bomFileReader.writeByte( (byte)'\n' ); // Write a Line Terminator
				}
				bomFileReader.writeBytes( ":" );
				bomFileReader.writeByte( (byte)'\n' ); // Write a Line Terminator

				List<Object> listOutputValues = bomdata.getOutputVector();
				Iterator<Object> itOutputValues = listOutputValues.iterator ();
				while ( itOutputValues.hasNext() )
				{
					String sFileName = (String) itOutputValues.next();
					bomFileReader.writeBytes( sFileName );
					bomFileReader.writeByte( (byte)'\n' ); // Write a Line Terminator
				}
				bomFileReader.writeBytes( ";" );
				bomFileReader.writeByte( (byte)'\n' ); // Write a Line Terminator
			}
			bomFileReader.setLength( bomFileReader.getFilePointer() ); // Cut off older, longer content
		}
		catch ( IOException ie )
		{
			logDebug = logDebug.concat( "Input Output Exception while writing data in the bom file" );
			throw new Exception( logDebug );
		}
	}

	/** 
	 * Append the input and output files to the debug log.
	 * @return the debug log
	 */
	public String debugLog() 
	{
		// Appends to the same log on every call, so calling twice repeats the entries. For
		// IVisToPreviewObj outputs only vis names are logged; preview names are not.
		Iterator<BomData> it = listBomData.iterator();
		while (it.hasNext())
		{
			BomData bomdata = it.next();

			List<String> listInputValues = bomdata.getInputVector();
			Iterator<String> itInputValues = listInputValues.iterator();
			while (itInputValues.hasNext())
			{
				logDebug = logDebug.concat( "Input file :" + itInputValues.next() + "\n" );
			}

			List<Object> listOutputValues = bomdata.getOutputVector();
			Iterator<Object> itOutputValues = listOutputValues.iterator();
			while (itOutputValues.hasNext())
			{
				Object obj = itOutputValues.next();
				if (obj instanceof String)
				{
					logDebug = logDebug.concat( "Output file :" + obj + "\n" ); 
				}
				if (obj instanceof IVisToPreviewObj)
				{
					IVisToPreviewObj visandPrevFile = (IVisToPreviewObj) obj;
					List<String> listVisfiles = visandPrevFile.getVisFiles();
					Iterator<String> visFilesIterator = listVisfiles.iterator ();
					while ( visFilesIterator.hasNext() )
					{
						String sVisFileName = visFilesIterator.next();
						logDebug = logDebug.concat( "Output file :" + sVisFileName + "\n" ); 
					}
				}
			}
		}

		return logDebug;
	}
	
	protected RandomAccessFile 	bomFileReader;
	protected String 			logDebug = "";
	protected List<BomData>     listBomData = new ArrayList<BomData>();
}
