/*
 * Links translated output files to the task's translation data records by reading BOM files from
 * the task's output directory. postProcess stores the provider and service, optionally reads the
 * preview BOM list, reads the vis BOM list with that preview list passed in, and walks the
 * translation data tree from its root before updating the client DB. Each record that needs
 * mapping is matched by source file name and then by part name against the first input name of
 * each BOM entry. The input name is stripped of its directory and extension, and compared raw and
 * then sanitized. A matched entry passes its outputs to setMappedFile and is removed from the
 * shared list, so no later record can claim it.
 */
package com.teamcenter.translationservice.process;

import com.teamcenter.translationservice.task.TranslationDBMapInfoItem;
import com.teamcenter.translationservice.task.TranslationData;
import com.teamcenter.translationservice.task.TranslationSrcInfo;
import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.translationservice.task.TranslationTaskUtil;
import com.teamcenter.translationservice.task.types.TranslationSrcInfoItemFiletypeType;
import com.teamcenter.translationservice.util.BomData;
import com.teamcenter.translationservice.util.BomDataManager;
import com.teamcenter.translationservice.util.IVisToPreviewObj;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/* -----------------------------------------------------------------------
    Program         :   BasicBomPostProcessor.java
    Description     :

    This class is used by Post Processor service to do final work.
    This fetches all the associated files and map them with Teamcenter objects with BOM

    --------------------------------------------------------------------   
 */

public class BasicBomPostProcessor extends AbstractPostProcessor {

	public BasicBomPostProcessor() {
		// Property-type translation data found during the tree walk is collected here.
		mPropertyData = new ArrayList<TranslationData>();

		mTaskUtil = TranslationTaskUtil.instance();
	}

	protected String getBomFileName(String scBomFileType) {
		//get BOM File Name From Config File
		m_zTaskLogger.trace("BasicBomPostProcessor::getBomFileName "
				+ "BomFileType " + scBomFileType, 0);

		// A name configured for this service and provider takes precedence, and the default for
		// the file type is used only when that is null or empty.
		String scBomFileName = ProcessorFactory.m_zPostProcessorXmlParser.getBomFileName(m_scService, m_scProvider, scBomFileType);

		if(scBomFileName == null || scBomFileName.length() == 0) {
			m_zTaskLogger.debug("Bom File Name is not specified for "
					+ m_scService + " getting default bom file.");
			scBomFileName = ProcessorFactory.m_zPostProcessorXmlParser.getDefaultBomFileName(scBomFileType);
		}

		// The result may still be null when neither lookup gives a name, so callers get null
		// rather than an exception.
		if (scBomFileName != null) {
			scBomFileName = scBomFileName.trim();
			m_zTaskLogger.info("Bom File Name = " + scBomFileName);
		} else {
			m_zTaskLogger.error("Bom File Name is not specified in config file");
		}
		return scBomFileName;
	}

	public String getBomReaderWriterClass(String scClassType) {
		//get BOM ReaderWriter Class From Config File
		m_zTaskLogger.trace("BasicBomPostProcessor::getReaderWriterClass "
				+ "ClassType " + scClassType, 0);
		// Only the default reader/writer for the class type is consulted, and service or provider
		// settings are not used here.
		String scBomReaderWriterClass = ProcessorFactory.m_zPostProcessorXmlParser.getDefaultReaderWriter(scClassType);

		if(scBomReaderWriterClass == null || scBomReaderWriterClass.length() == 0) {
			m_zTaskLogger.warn("Bom Reader Writer Class not specified in Config file.."
					+ " Setting default Bom Reader Writer");
			scBomReaderWriterClass = "com.teamcenter.translationservice.util.DefaultBomFileReaderWriter";
		}

		// Never null at this point, because an empty or missing setting falls back to the built-in
		// class name.
		scBomReaderWriterClass = scBomReaderWriterClass.trim();
		m_zTaskLogger.debug("Bom Reader Class = " + scBomReaderWriterClass);

		return scBomReaderWriterClass;
	}

	//POST-PROCESSOR code
	@Override
	public void postProcess(TranslationTask task) {

		//Trace
		m_zTaskLogger.trace("BasicBomPostProcessor::postProcess", 0);

		m_scProvider = task.getProvider();
		m_scService = task.getService();
		// Provider and service must be set before the BOM reads, because getBomFileName and the
		// name sanitizing both use them.
		loadExtensionMap();
		
		//Get the Output Directory
		m_zOutDir = new File(task.getVisdir());
		
		// The preview BOM is read only when both preview flags are positive. Otherwise the field
		// keeps its initial empty list, so the vis read below is passed that empty list and not
		// null.
		if(FileMapperUtil.PREVIEWMAPPING > 0 && FileMapperUtil.BOMPREVIEWMAPPING > 0) {
			m_zTaskLogger.debug("Preview flag On ");
		    m_vListPreviewBomData = getBomDataList(s_scPREVIEW_FILE, s_scPREVIEW, null);
		}

		m_vListVisBomData = getBomDataList(s_scVIS_FILE, s_scVIS, m_vListPreviewBomData);
		// Matching needs both BOM lists filled first, because it consumes entries from
		// m_vListVisBomData.
		doProcessTranslationData(task.getId(), mTaskUtil.getRootTranslationData(task));
		updateClientDB(task);
	}
	
	public List<BomData> getBomDataList(String scBomFileType, String scClassType, List<BomData> zPreviewBomData) {
		m_zTaskLogger.trace(
				"BasicBomPostProcessor::getBomDataList "
				+ "Bom File Type " + scBomFileType
				+ " Class Type " + scClassType, 0);

		/*Initialize the BOM Reader/Writer ans with the file passed*/
		BomDataManager zBomManager = null;
		List<BomData> zBomDataList = new ArrayList<BomData>();
		try {

			String scBomFileName = getBomFileName(scBomFileType);
			String scBomReaderWriterClass = getBomReaderWriterClass(scClassType);

			// The BOM file is expected directly in the canonical output directory, for example
			// outDir/<configured name>.
			zBomManager = new BomDataManager(m_zOutDir.getCanonicalPath()
					+ File.separator + scBomFileName, scBomReaderWriterClass);
			// A null preview list selects the plain initialise call, and any other list, even an
			// empty one, is handed to the manager with the vis data.
			if(zPreviewBomData == null) {
				zBomManager.initialise();
		    }
		    else {
			    zBomManager.initialise(zPreviewBomData);
		    }
			zBomDataList = zBomManager.getListBomData();
			m_zTaskLogger.debug("Bom file read and list is updated.");
			m_zTaskLogger.debug(zBomManager.debugLog());
			m_zTaskLogger.trace(zBomManager.traceLog(), 0);
		} catch(Exception zEx) {

			// Any failure, including a missing file or a bad reader class, is logged here and an
			// empty list is returned, so post-processing continues with nothing to match.
			m_zTaskLogger.error("Bom File not found", zEx);
			if(zBomManager != null) {
				m_zTaskLogger.error(zBomManager.warnLog());
			}
		}
		
		return zBomDataList;
	}
	
	protected void doProcessTranslationData(String taskId, TranslationData transData) {
		
		//Trace
		m_zTaskLogger.trace(" BasicBomPostProcessor::doProcessTranslationData", 0);

		if (transData == null) {
			m_zTaskLogger.error("Translation data is not available.. returning");
			return;
		}

		m_zTaskLogger.debug("Source Translation Data object " + transData.getId());

		// Translation data of the property file type is only collected in mPropertyData and gets no
		// file mapping. Its referenced children are still visited below.
		if (transData.getTranslationSrcInfo().getFiletype().getType() == TranslationSrcInfoItemFiletypeType.PROPERTY_TYPE) {
			// Property data gets no file mapping, but its referenced children are still walked
			// below.
			mPropertyData.add(transData);
		} else {

			try {

				TranslationDBMapInfoItem[] zTranslationDBMapInfoItemArray = null;
				boolean qUserDefAttributeFlag = false;
				m_zTaskLogger.debug(" DBMapInfoItemCount = " + transData.getTranslationDBMapInfo().getTranslationDBMapInfoItemCount());

				zTranslationDBMapInfoItemArray = transData.getTranslationDBMapInfo().getTranslationDBMapInfoItem();

				// The flag ends true only if every item has a user-defined attribute and no mapped
				// file. For example, with items [attribute only, has file], the loop stops at the
				// second item with the flag false.
				for (int i = 0; i < zTranslationDBMapInfoItemArray.length; i++) { 
					TranslationDBMapInfoItem zTranslationDBMapInfoItem = zTranslationDBMapInfoItemArray[i];
					if(zTranslationDBMapInfoItem.getUserDefAttribute() != null &&
					zTranslationDBMapInfoItem.getMappedFile() == null) {
						qUserDefAttributeFlag = true;
					}
					else {
						qUserDefAttributeFlag = false; 
						break;
					}
				}

				// Mapping runs only for records with no DB map items, or whose items are all
				// attribute-only. Records that already carry a mapped file are skipped.
				if(transData.getTranslationDBMapInfo().getTranslationDBMapInfoItemCount() == 0 || qUserDefAttributeFlag ) {
					mapSrcToVisFiles(transData);
					mapSrcToPreviewFiles(transData);
					mapSrcToDrawingFiles(transData);
				}
			} catch(IOException zEx) {

				m_zTaskLogger.error(
						"Unexpected condition; exception thrown: ", zEx);
			}
		}

		int count = transData.getTranslationDataRefCount();
		for ( int i =0; i < count; i++ )
		{
			// Children are looked up by id for this task and handled depth-first. A child that
			// resolves to null logs an error and is skipped by the early return.
			String transDataId = transData.getTranslationDataRef(i).getId(); 
			TranslationData item = mTaskUtil.getTranslationData(taskId, transDataId);

			doProcessTranslationData(taskId, item);
		}
	}

	protected void mapSrcToVisFiles(TranslationData zTransData) throws IOException {
		//Map Source Name to vis files
		//Map Source part Name to vis files

		m_zTaskLogger.trace("BasicBomPostProcessor::mapSrcToVisFiles", 0);

		//Map With File Name
		mapWithFileName(zTransData, m_vListVisBomData);

		//Map With Part Name
		mapWithPartName(zTransData, m_vListVisBomData);

	}

	protected void mapWithFileName(TranslationData zTransData, List<BomData> listItem) {

		//Map With File Name
		m_zTaskLogger.trace("BasicBomPostProcessor::mapWithFileName", 0);

		String tmpSrcFileName;
		TranslationSrcInfo zSrcInfo = zTransData.getTranslationSrcInfo();
		String scfileName = zSrcInfo.getFilename();

		if(scfileName == null) {
			m_zTaskLogger.error("Source File Name not found");
			return;
		}

		m_zTaskLogger.debug("Source file name before trimming" + scfileName);
		// Only the last extension is removed, so "bracket.v2.prt" becomes "bracket.v2".
		int indexOfDotInFileName = scfileName.lastIndexOf(".");
		tmpSrcFileName = indexOfDotInFileName != -1 ? scfileName.substring(0, indexOfDotInFileName) : scfileName;
		m_zTaskLogger.debug("Source file name after trimming" + tmpSrcFileName);

		//retrieve translated file name when pre processing is on
		if(getPreProcessFlag()){
			m_zTaskLogger.info("Pre Processing done on task. Sanitizing file name");
			// When pre-processing ran, the source name is replaced by its sanitized form, because
			// the translated outputs carry that form.
			tmpSrcFileName = FileMapperUtil.getValidName(m_scProvider, m_scService, tmpSrcFileName, m_zTaskLogger);
		}
		checkToleranceWithInputFiles(zTransData, listItem, tmpSrcFileName);
	}

	protected void mapWithPartName(TranslationData zTransData,List<BomData> listItem) {

		//Map With Part Name
		m_zTaskLogger.trace("BasicBomPostProcessor::mapWithPartName", 0);

		TranslationSrcInfo zSrcInfo = zTransData.getTranslationSrcInfo();
		String scPartName = zSrcInfo.getPartname();

		if(scPartName == null) {
			m_zTaskLogger.error("Part Name not found");
			return;
		}

		m_zTaskLogger.debug("Part Name = " + scPartName);
		checkToleranceWithInputFiles(zTransData, listItem, scPartName);

	}

	/**
	 * Has no body here, so the call in doProcessTranslationData has no effect unless a subclass
	 * overrides it.
	 */
	protected void mapSrcToPreviewFiles(TranslationData zTransData) throws IOException {

	}

	/**
	 * Has no body here, like mapSrcToPreviewFiles.
	 */
	protected void mapSrcToDrawingFiles(TranslationData zTransData) throws IOException {

	}

	protected void checkToleranceWithInputFiles(TranslationData zTransData, List<BomData> listData, String scName) {

		/*if we find the input name in the Bom Data we find its corresponding output and set it in translationData*/

		m_zTaskLogger.trace("BasicBomPostProcessor::checkToleranceWithInputFiles", 0);
		Iterator<BomData> iter = listData.iterator();

		BomData bomData = null;
		boolean removeFlag = false;

		while(iter.hasNext()) {

			bomData = iter.next();

			// Only the first input name of each entry is compared, so each entry is expected to
			// have at least one input.
			String tempName = bomData.getInputVector().get(0);
			m_zTaskLogger.debugHigh("Name Read From BOM = " + tempName);
			// File.separatorChar depends on the platform, so with "/" a BOM name like
			// "/out/parts/bracket.asm" becomes "bracket.asm" and then "bracket".
			if(tempName.lastIndexOf(File.separatorChar) != -1) {
				tempName = tempName.substring(tempName.lastIndexOf(File.separatorChar) + 1);
			}
			
			m_zTaskLogger.debugHigh("Name after removing directory Structure from BOM = " + tempName);

			// Remove the extension, whatever it is
			int indexOfDotInName = tempName.lastIndexOf(".");
			if(indexOfDotInName != -1) {
				tempName = tempName.substring(0,indexOfDotInName);
			}

			m_zTaskLogger.debugHigh("Name after removing extension " + tempName);
			if(tempName.equals(scName)) {
				
				m_zTaskLogger.debugHigh("Name matched = " + tempName);
				updateOutputDataMap(bomData, zTransData);
				removeFlag = true;
				break;
			}
			// If the raw names differ, both sides are sanitized with the same provider and service
			// settings and compared again.
			tempName = FileMapperUtil.getValidName(m_scProvider, m_scService, tempName, m_zTaskLogger);
			String sanName = FileMapperUtil.getValidName(m_scProvider, m_scService, scName, m_zTaskLogger);
			
			if(tempName.equals(sanName)) {
				
				m_zTaskLogger.debugHigh("Sanitized Name matched = " + tempName);
				updateOutputDataMap(bomData, zTransData);
				removeFlag = true;
				break;
				
			}
		}

		// Removal happens after the loop, outside the iteration, and only the first matching entry
		// is consumed.
		if(removeFlag) {
			listData.remove(bomData);
		}
		else {

			m_zTaskLogger.debug("Name not matched for " + scName);
		}
	}

	protected void updateOutputDataMap(BomData bomData, TranslationData zTransData) {

		//Update output data map
		m_zTaskLogger.trace("BasicBomPostProcessor::updateOutputDataMap", 0);

		IVisToPreviewObj visAndPreviewFile;
		// Every output of the entry is expected to be an IVisToPreviewObj, and each one may add
		// both a vis file and a preview file to the record.
		Iterator<Object> outputIterator = bomData.getOutputVector().iterator();

		while(outputIterator.hasNext()) {

			visAndPreviewFile = (IVisToPreviewObj)outputIterator.next();

			String visFile = visAndPreviewFile.getVisFile();

			if(visFile != null) {

				setMappedFile(zTransData, visFile);
				m_zTaskLogger.debug("Matching output visfile : "
						+ visFile);
			} else {

				m_zTaskLogger.debug("Visfile not found in BOM Data ");
			}

			String previewFile = null;			
			// A positive BOMPREVIEWMAPPING takes the preview from the BOM entry itself. Otherwise
			// a preview is searched for by the vis file name.
			if (FileMapperUtil.BOMPREVIEWMAPPING > 0) { 
				previewFile = visAndPreviewFile.getPreviewFile();
			} else {
				previewFile = searchPreviewFile(visFile);
			}

			if(previewFile != null) {

				setMappedFile(zTransData, previewFile);
				m_zTaskLogger.debug("Preview File matched for visfile( "
						+ visFile + " ) = " + previewFile);

			} else {

				m_zTaskLogger.debug("No preview File matched for visfile( "
						+ visFile + " )");
			}
		}
	}
	
	String searchPreviewFile(String visFile) {
		m_zTaskLogger.trace("BasicBomPostProcessor::searchPrviewFile(visFile)", 0);
		String scFoundPreviewFile = null;
		String[] ascPreviewTypes = null;

		m_zTaskLogger.debug( "Attempting to locate preview image... ");
		ascPreviewTypes = FileMapperUtil.PREVIEWTYPES;
		// Only the first match among the configured preview types is used, and null is returned
		// when nothing is found.
		Vector<String> vMappedFiles = searchMappedFiles(visFile, ascPreviewTypes);
		if ( vMappedFiles.size() > 0 )
		{
			scFoundPreviewFile = vMappedFiles.get(0);
		}
		return scFoundPreviewFile;
		
	}

	/**
	 * Filled by postProcess and shrunk as entries are matched, so the same list is shared across
	 * every record in one tree walk.
	 */
	protected List<BomData> m_vListVisBomData = new ArrayList<BomData>();
	protected List<BomData> m_vListPreviewBomData = new ArrayList<BomData>();

	/**
	 * File type keys are passed to getBomFileName, and the class type keys below are passed to
	 * getBomReaderWriterClass.
	 */
	protected static final String s_scVIS_FILE = "visfile";
	protected static final String s_scPREVIEW_FILE = "previewfile";
	protected static final String s_scDRAWING_FILE = "drawingfile";
	protected static final String s_scVIS = "vis";
	protected static final String s_scPREVIEW ="preview";

	public static final String s_scDRAWING = "drawing";
}
