package com.teamcenter.translationservice.process;

import com.teamcenter.translationservice.task.TranslationTask;
import com.teamcenter.tstk.util.log.ITaskLogger;

import java.io.FileFilter;

/**
 * interface IPreProcessor - defines the methods to be implemented by the 
 * preprocessor.
 * 
 * <p>
 * This interface provides method definitions for common operations on IPreProcessor 
 * as setTaskLogger and preProcess() methods.
 * </p>
 */
public interface IPreProcessor 
{
	/**
	 * Sets the task logger for a given task.
	 *  
	 * @param poTaskLogger task logger
	 */
	public void setTaskLogger(ITaskLogger poTaskLogger);
	/**
	 * Does the preprocessing (manipulating the files) of the supplied task.
	 * @see com.teamcenter.translationservice.task.TranslationTask
	 */
	public void preProcess(TranslationTask poTask);
	/**
	 * To set Filefilter.
	 * 
	 * @param fFilefilter is the object for FileFilter
	 */
	public void setFileFilter(FileFilter fFilefilter);
}
