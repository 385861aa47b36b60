package com.teamcenter.translationservice.impl;

/**
 * This is top level Exception that will be thrown by Applications using the
 * framework.
*/

public class TranslationServiceException extends Exception
{
	/** Constructor
	 * @param scMessage
	 * Pass a meaningful message to the constructor.
	 */
	public TranslationServiceException( String scMessage ){
		super( scMessage );
	}
}
