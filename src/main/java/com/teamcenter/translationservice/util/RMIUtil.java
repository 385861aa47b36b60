package com.teamcenter.translationservice.util;

import com.teamcenter.translationservice.ITranslationService;
import com.teamcenter.translationservice.TranslationServiceConstants;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Utility class so that clients can talk
 * to the TS Remote object. 
 */
public class RMIUtil
{
    /**
     * Method used by clients to obtain the remote object to
     * communicate with Translation Service.
     * @param host
     *      Hostname of TS.
     * @param nPort
     *      Port where TS is talking.
     * @return
     *      ITranslationService remote object to talk with TS.
     */
    public static ITranslationService getTranslationService( String host , int nPort )
    {
        // Never throws. It returns null when the registry cannot be reached or the lookup fails,
        // so callers must check for null.
        ITranslationService tsRemote = null;
        Registry registry = null;

        try
        {
            // getRegistry only builds a stub, so an unreachable host usually surfaces as a failed
            // lookup below.
            registry = LocateRegistry.getRegistry( host , nPort );
        }
        catch( RemoteException e )
        {
            return tsRemote;
        }

        if( registry != null )
        {
            try
            {
                // The name must match the binding the service registers under.
                tsRemote = ( ITranslationService ) registry.lookup( TranslationServiceConstants.DC_REMOTE );
            }
            catch( Exception e )
            {
            	e.printStackTrace();
            	return tsRemote;
            }
        }

        return tsRemote;
    }

}
