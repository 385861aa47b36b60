package com.teamcenter.translationservice.process;

import com.teamcenter.tstk.util.log.IProcessLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Helper class PostProcessorXmlParser for parsing the 
 * PostProcessor.xml configuration file.
 * PostProcessor xml maintains the pre and post processor classes
 * for each service type. It also has some global parameters.
 */
public class PostProcessorXmlParser 
{
	/**
	 * Set only by the constructor. Every getter reads it directly, so a successful parse is a
	 * precondition for all of them.
	 */
	private Document m_zDocument;
	/**
	 * The constructor replaces this with the main process logger, so this value is used only until
	 * then.
	 */
	private IProcessLogger m_zTSLogger = LoggerFactoryUtil.getDefaultProcessLogger();
	
	/**
	 * Constructor for PostProcessorXmlParser, parses the given config file.
	 *
	 * @param scXmlConfigFilePath path of the XML config file
	 */
	public PostProcessorXmlParser(String scXmlConfigFilePath)
	{
		m_zTSLogger = LoggerFactoryUtil.getProcessLogger(
				                  LoggerFactoryUtil.getMainLoggerName());
		try
		{
			File zFile = new File (scXmlConfigFilePath);
			DocumentBuilderFactory zDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			zDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			zDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Together with the two features above, entity references stay as nodes in the tree
			// instead of being replaced by their content.
			zDocumentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder zDocumentBuilder= zDocumentBuilderFactory.newDocumentBuilder();
			m_zDocument = zDocumentBuilder.parse(zFile);
			m_zDocument.getDocumentElement();
		}
		catch (ParserConfigurationException zEx)
		{
			// Parse and read failures are logged but not rethrown, so the constructor always
			// returns.
			m_zTSLogger.error("File "+scXmlConfigFilePath+" is invalid xml file!",zEx);
		}
		catch (SAXException zEx)
		{
			m_zTSLogger.error("File "+scXmlConfigFilePath+" is invalid xml file!",zEx);
		}
		catch (IOException zEx)
		{
			m_zTSLogger.error("File "+scXmlConfigFilePath+" can not be read!");
			m_zTSLogger.error("IOExcept: ", zEx);
		}					
	}
	/**
	 * returns DbHelper Class Name. 
	 * @return class name for the dbhelper
	 */
	public String getDbHelper()
	{
		// Only the first dbhelper element anywhere in the document counts. Returns null when there
		// is none.
		NodeList zDbHelperList = m_zDocument.getElementsByTagName("dbhelper");
		String scName = null;
		if(zDbHelperList.getLength()>0)
		{
			Element zElement = (Element)zDbHelperList.item(0);
			scName = zElement.getAttribute("name");			
		}
		return scName;
	}	
	/**
	 * return post processor class name for given service 
	 * 
	 * @param scService name of the service
	 * @param scProvider provider name 
	 * @return name of the service's post processor
	 */
	public String getPostProcessor(String scService, String scProvider)
	{
		String scPostProcessorName = null;
		// getElementsByTagName searches the whole document in document order. The first
		// PostProcessor whose service and provider both match wins, and later duplicates are
		// ignored. scService must not be null; a null scProvider never matches.
		NodeList vPostProcessorList = m_zDocument.
										getElementsByTagName("PostProcessor"); 
		int iLenght = vPostProcessorList.getLength();
		for (int i=0; i<iLenght; i++)
		{
			Element zPostProcessorElement = (Element)vPostProcessorList.item(i); 
			String scName = zPostProcessorElement.getAttribute("service");
			String scTempProvider = zPostProcessorElement.getAttribute("provider");
			if ( scService.equals(scName) && scTempProvider.equals(scProvider))
			{
				scPostProcessorName = zPostProcessorElement.getAttribute("name");
				break;
			}						
		}
		return scPostProcessorName;
	}
	/**
	 * return pre processor class name for given service 
	 * 
	 * @param scService name of the service
	 * @param scProvider provider name
	 * @return name of the service's pre processor
	 */
	public String  getPreProcessor(String scService, String scProvider)
	{
		String scPreProcessorName = null;
		NodeList vPostProcessorList = m_zDocument.
										getElementsByTagName("PostProcessor"); 
		int iLenght = vPostProcessorList.getLength();
		for (int i=0; i<iLenght; i++)
		{
			Element zPostProcessorElement = (Element)vPostProcessorList.item(i); 
			String scName = zPostProcessorElement.getAttribute("service");
			String scTempProvider = zPostProcessorElement.getAttribute("provider");
			if ( scService.equals(scName) && scTempProvider.equals(scProvider))
			{
				// The search covers all descendants of the matched entry, and only the first
				// PreProcessor is used. Because of the break below, a matching entry without a
				// PreProcessor yields null, even if a later entry with the same service and
				// provider has one.
				NodeList vPreProcessorList = zPostProcessorElement.
					getElementsByTagName("PreProcessor");
				Element zPreProcessorElement = null;
				if (vPreProcessorList.getLength()>0)
				{
					zPreProcessorElement = 
						        (Element)vPreProcessorList.item(0);
				}
				if (zPreProcessorElement != null)
				{
					scPreProcessorName = 
						zPreProcessorElement.getAttribute("name");	
				}
				break;
			}						
		}
		return scPreProcessorName;
	}
	
	/**
	 * return default bom file name
	 * 
	 * @param scType bom file type
	 * @return default bom file name
	 */
	public String getDefaultBomFileName (String scType)
	{
		// Uses the first Defaultbomfiles element and expects it to exist, unlike the reader writer
		// lookup below.
		NodeList vBomFileNameList = m_zDocument.
			getElementsByTagName("Defaultbomfiles");
		Element zBomFileNameElement = 
			(Element)vBomFileNameList.item(0);
		NodeList vBomFileList = zBomFileNameElement.
			getElementsByTagName("bomfile");
		
		int iLenght = vBomFileList.getLength();
		String scBomFileName = null;
		for (int i=0; i<iLenght; i++)
		{
			Element zBomFileElement = (Element)vBomFileList.item(i);    							    						
			String scCompareType = zBomFileElement.getAttribute("type");
			// The first bomfile with an equal type wins. A null scType matches nothing and gives
			// null.
			if (scCompareType.equals(scType))
			{
				scBomFileName = zBomFileElement.getAttribute("name");
				break;
			}
		}
		return scBomFileName;
	}
	/**
	 * returns the name of the default bom reader writer class from the 
	 * PostProcessor.xml file for the specified type.
	 * 
	 * @param  scType bom reader writer type
	 * @return String name of bom reader writer class.
	 */
	public String getDefaultReaderWriter(String scType)
	{
		NodeList vDefaultBomReaderWriterList = m_zDocument.
			getElementsByTagName("Defaultbomreaderwriter");
		Element zDefaultBomReaderWriterElement = null;
		String scBomReaderWriterName = null;
		// A missing Defaultbomreaderwriter section simply yields null.
		if (vDefaultBomReaderWriterList.getLength()>0)
		{
			zDefaultBomReaderWriterElement = 
		        (Element)vDefaultBomReaderWriterList.item(0);
		
			NodeList vBomReaderWriterList = zDefaultBomReaderWriterElement.
				getElementsByTagName("bomreaderwriter");
			
			int iLenght = vBomReaderWriterList.getLength();
			for (int i=0; i<iLenght; i++)
			{
				Element zBomReaderWriterElement = (Element)vBomReaderWriterList.item(i);    							    						
				String scCompareType = zBomReaderWriterElement.getAttribute("type");
				if (scCompareType.equals(scType))
				{
					scBomReaderWriterName = zBomReaderWriterElement.getAttribute("name");
					break;
				}
			}			
		}
		return 	scBomReaderWriterName;	    
	}
	/**
	 * return bom file name for given service 
	 * 
	 * @param scService name of the service
	 * @param scProvider name of provider
	 * @param scType bom file type
	 * @return bom file name
	 */
	public String getBomFileName(String scService, String scProvider, String scType)
	{
		String scBomFileName = null;
		NodeList vPostProcessorList = m_zDocument.
										getElementsByTagName("PostProcessor"); 
		int iLenght = vPostProcessorList.getLength();
		for (int i=0; i<iLenght; i++)
		{
			Element zPostProcessorElement = 
				(Element)vPostProcessorList.item(i); 
			String scTempService = zPostProcessorElement.
										getAttribute("service");
			String scTempProvider = zPostProcessorElement.getAttribute("provider");
			if ( scService.equals(scTempService) && scTempProvider.equals(scProvider))
			{
				NodeList vBomFilesList = zPostProcessorElement.
					getElementsByTagName("bomfiles");
				if (vBomFilesList == null)
				{
					scBomFileName = getDefaultBomFileName(scType);
				}
				else
				{
					Element zBomFilesElement = null;
					// Defaults are used only when the matched entry has no bomfiles element at
					// all. If bomfiles exists but holds no bomfile of this type, the result is
					// null and the defaults are not consulted.
					if (vBomFilesList.getLength()>0)
					{
						zBomFilesElement = 
					        (Element)vBomFilesList.item(0);
					}
					if (zBomFilesElement != null)
					{
						NodeList vBomFileList = zBomFilesElement.
							getElementsByTagName("bomfile");

						int jLength = vBomFileList.getLength();
						// There is no break here, so when several bomfile elements share the type,
						// the last one wins. scType must not be null.
						for (int j=0; j<jLength; j++)
						{
							Element zBomFileElement = (Element)vBomFileList.item(j);    							    						
							String scTempType = zBomFileElement.getAttribute("type");
							if (scType.equals(scTempType))
							{
								scBomFileName = 
									zBomFileElement.getAttribute("name");
							}
						}
					}
					else
					{
						scBomFileName = getDefaultBomFileName(scType);
					}
				}				
				// Only the first matching PostProcessor is considered, whatever the outcome above.
				break;
			}						
		}
		return scBomFileName;
	}
	/**
	 * return file mapper extensions for given service 
	 * 
	 * @param scService name of the service
	 * @param scProvider name of provider
	 * @return file mapper extensions map 
	 */
	public Map getFileMapperExtensions(String scService, String scProvider)
	{
		// A new map is built on every call. It is empty, never null, when nothing matches.
		Map zFileMapperExtensionMap = new HashMap();
		NodeList vPostProcessorList = m_zDocument.
										getElementsByTagName("PostProcessor"); 
		int iLenght = vPostProcessorList.getLength();
		// Unlike the other lookups, this loop does not stop at the first match. Extensions from
		// every matching PostProcessor are merged, and a repeated name keeps the last type:
		// ".a"->X followed by ".a"->Y gives {".a"=Y}.
		for (int i=0; i<iLenght; i++)
		{
			Element zPostProcessorElement = 
				(Element)vPostProcessorList.item(i); 
			String scTempService = zPostProcessorElement.
										getAttribute("service");
			String scTempProvider = zPostProcessorElement.getAttribute("provider");
			if ( scService.equals(scTempService) && scTempProvider.equals(scProvider))
			{
				NodeList vFileMapperExtensionList = zPostProcessorElement.
					getElementsByTagName("FileMapperExtension");
				int jLength = vFileMapperExtensionList.getLength();
				for (int j=0; j<jLength; j++)
				{
					Element zFileMapperExtensionElement = (Element)vFileMapperExtensionList.item(j);    							    						
					String scExtension = zFileMapperExtensionElement.getAttribute("name");
					String scType = zFileMapperExtensionElement.getAttribute("type");
					zFileMapperExtensionMap.put(scExtension, scType);
				}
			}						
		}
		return zFileMapperExtensionMap;
	}
	
	/**
	 * return default file mapper extensions 
	 * 
	 * @return file mapper extensions map 
	 */
	public Map getDefaultFileMapperExtensions()
	{
		Map zFileMapperExtensionMap = new HashMap();
		NodeList vDefaultMapperExtensionList = m_zDocument.
		getElementsByTagName("DefaultFileMapperExtension"); 
		Element zDefaultMapperExtensionElement = null;
		// Only the first DefaultFileMapperExtension section is read. With no such section the map
		// stays empty.
		if (vDefaultMapperExtensionList.getLength()>0)
		{
			zDefaultMapperExtensionElement = (Element)vDefaultMapperExtensionList.item(0); 
			NodeList vFileMapperExtensionList = zDefaultMapperExtensionElement.
				getElementsByTagName("FileMapperExtension");
			int jLength = vFileMapperExtensionList.getLength();
			for (int j=0; j<jLength; j++)
			{
				Element zFileMapperExtensionElement = (Element)vFileMapperExtensionList.item(j);    							    						
				String scExtension = zFileMapperExtensionElement.getAttribute("name");
				String scType = zFileMapperExtensionElement.getAttribute("type");
				zFileMapperExtensionMap.put(scExtension, scType);
			}			
		}
		return zFileMapperExtensionMap;
	}
	/**
	 * return Source file extensions 
	 * 
	 * @return Source File Extensions 
	 */
	public String getSource_File_Extensions()
	{
		
		NodeList zSrcFileList = m_zDocument.getElementsByTagName("SrcFileExtensions");
		String scValue = null;
			// The attribute value is returned unsplit, exactly as written. Returns null when the
			// element is absent.
			if(zSrcFileList.getLength()>0)
			{
				Element zElement = (Element)zSrcFileList.item(0);
				scValue = zElement.getAttribute("value");			
			}
			return scValue;		
		}	
	
	/**
	 * return Preview file extensions 
	 * 
	 * @return PreviewFileExtensions  
	 */
public String getPreview_File_Extensions()
	{
		
		NodeList zPreviewFileList = m_zDocument.getElementsByTagName("PreviewFileExtensions");
		String scValue = null;
			// The attribute value is returned unsplit, exactly as written. Returns null when the
			// element is absent.
			if(zPreviewFileList.getLength()>0)
			{
				Element zElement = (Element)zPreviewFileList.item(0);
				scValue = zElement.getAttribute("value");			
			}
			return scValue;		
		}	
}
