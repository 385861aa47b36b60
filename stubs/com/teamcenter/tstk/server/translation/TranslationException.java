/*
 * Stand-in for the Translation Server toolkit's exception for failed calls to the Translation
 * Server.
 */
package com.teamcenter.tstk.server.translation;

public class TranslationException extends Exception
{
    public TranslationException(String scMessage)
    {
        super(scMessage);
    }
}
