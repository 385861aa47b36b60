/*
 * Defines the shared constants for the dispatcher client: the RMI binding name, logger and
 * log-file names, task status codes with their display names, and priority levels, all as static
 * fields of an interface.
 */
package com.teamcenter.translationservice;

import java.io.Serializable;

/**
 * Defines constants that are used in the Translation Service classes.
 *
 */
public interface TranslationServiceConstants extends Serializable
{
	/* Properties Constants */
	public static final String DC_REMOTE = "UGSDispatcherClientRemote";

	/* Logging Constants */
    public static final String	DC_LOGGER_NAME				= "DispatcherClient";
    public static final String  DC_LOG_FILE_NAME			= "DispatcherClient.log";
    /**
     * Main passes these two suffixes to LoggerFactoryUtil as the logger-name suffix and the
     * log-file suffix.
     */
    public static final String	DC_TASK_LOGGER_SUFF			= "_dc";
    public static final String  DC_TASK_LOG_FILE_SUFF		= "_dc.log";
    public static final String  CATEGORY					= "Dispatcher";

    /* Task status constants */
	public static final int		UNKNOWN						= 0;
	public static final int		ERRORED						= 1;
	public static final int		FINISHED					= 2;
	public static final int		INTERRUPTED					= 3;
	public static final int		MESSAGE						= 4;
	public static final int		RECEIVED					= 5;
	public static final int		RESCHEDULE					= 6;
	public static final int		SCHEDULED					= 7;
	public static final int		WAITING						= 8;
	public static final int		SUBMITTED					= 9;
	public static final int		POSTPROCESS_ERRORED			= 10;
	public static final int		NOTLOGGEDIN					= 11;
	public static final int		SERVICE_UNAVAILABLE			= 12;
	public static final int		MODULE_SUBMIT				= 13;
	public static final int		UNDEFINED					= -1;
	/**
	 * Each status code is the index of its display name, so ascSTATUS[FINISHED] is ascSTATUS[2],
	 * which is "Finished". UNDEFINED (-1) has no entry, and indexing with it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String ascSTATUS[] =
		{ "Unknown", "Errored", "Finished", "Interrupted", "Message",
			"Received","Reschedule", "Scheduled", "Waiting", "Submitted", 
			"PostprocessErrored", "NotLoggedIn","ServiceUnavailable",
			"ModuleSubmit"	};
	
	/* Priority Constants */
	public static final int		LOW						= 0;
	public static final int		MEDIUM					= 1;
	public static final int		HIGH					= 2;

	
}
