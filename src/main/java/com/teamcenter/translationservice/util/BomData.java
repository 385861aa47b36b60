/*
 * Holds one BOM entry: its input file names and its outputs, where each output is either a
 * file-name string or an IVisToPreviewObj that groups vis and preview files. The getters return
 * the live lists, not copies.
 */
package com.teamcenter.translationservice.util;

import java.util.ArrayList;
import java.util.List;

public class BomData
{
    List<String> inputFileNames = new ArrayList<String>();
    /**
     * Typed as Object so it can hold both kinds of output; debugLog tests each element's type.
     */
    List<Object> outputFileNames = new ArrayList<Object>();
    
    public void addInputFiles(String fileName)
    {
       inputFileNames.add(fileName);
    }
    
    public void addOutputFiles(String filename)
    {
       outputFileNames.add(filename);
    }
    
    public List<String> getInputVector()
    {
        return inputFileNames;
    }
    
    public List<Object> getOutputVector()
    {
        return outputFileNames;
    }

	public void addOutputFiles(IVisToPreviewObj visAndPreviewFileObject) 
    {
       outputFileNames.add(visAndPreviewFileObject);
    }
}
