package com.teamcenter.translationservice;

import java.io.FileNotFoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This interface specifies the remote interfaces for the Translation Service Dispathcer.
 * The administrator can perform operations like submit, stop and ping the Translation Serve dispatcher remotely using this interface.
 */

public interface ITranslationService extends Remote {
	/**
	 * This is used to submit the Task file.
	 * 
	 * @param taskFile
	 * @throws Exception 
	 * @throws FileNotFoundException 
	 * @throws RemoteException 
	 */
	public void submit(String taskFile)throws RemoteException, FileNotFoundException, Exception ;
	/**
	 * This is used to stop and exit the Translation Service.
	 * @throws RemoteException 
	 */
	public void stopAndExit() throws RemoteException ;
	/**
	 * Method returns the Scheduler details like Number of task in each state and the active threads etc.
	 * @return String
	 * @throws Exception 
	 */
	public String getTranslationServiceInfo() throws Exception;

}
