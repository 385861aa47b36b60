/*
 * Stores one password in a properties file, <home>/cache/DispatcherClient.pwf, under the key
 * Passwd, and reads it back, masking the value with a byte-wise XOR. encrypt puts a run of random
 * bytes, as long as mDumStr, in front of the text and XORs each text byte with the second of those
 * random bytes; decrypt takes that byte back from the prefix and XORs the rest. The file location
 * is a static field set by the two-argument constructor, so writePassWdFile and getPassWord need
 * such a constructor to have run first. main is a command-line tool that writes the password with
 * -enc, prints the stored one with -dec, or decodes a given string with -decstring.
 */
package com.teamcenter.translationservice.util;

import com.teamcenter.translationservice.TranslationServiceConstants;
import com.teamcenter.tstk.util.log.IProcessLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Random;

/**
 * This class is a utility class used to read the pass
 *                           word for the dispatcher. This code assumes that
 *        the passwords are encrypted in a certain way.
 */
public class DebugUtil
{
    //Internal Variables
    private String mDumStr;

    /**
     * Static, so every instance shares the path set by the most recent two-argument constructor;
     * it stays null until that constructor runs.
     */
    private static File m_zPassWdFile;

    /**
     * Static logger, replaced by any non-null logger passed to the two-argument constructor and by
     * main.
     */
    private static IProcessLogger m_zTSLogger = LoggerFactoryUtil.getDefaultProcessLogger();

    /**
     * Property key under which the encoded password is stored.
     */
    private final String PASSWD = "Passwd";

    /**
     * Constructor
     */
    public DebugUtil ()
    {
        // Only prepares mDumStr. The password file path is not set here, so encrypt and decrypt
        // work, but writePassWdFile and getPassWord use whatever path an earlier two-argument
        // constructor set.
        setDumStr();
    }

    /**
     * Constructor
     *
     * @param     scHome      Translation Server Home
     * @param     zTSLogger   Process Logger
     */
    public DebugUtil ( String scHome, IProcessLogger zTSLogger )
    {
        // Example: home ts gives ts/cache/DispatcherClient.pwf on a system whose separator is /.
        String scPassWdDir = scHome + File.separator + "cache" + File.separator;
        File zPassWdDir = new File ( scPassWdDir );
        // Creates the cache directory if it is absent; the result is not checked.
        zPassWdDir.mkdir();


        m_zPassWdFile = new File ( scPassWdDir + "DispatcherClient.pwf" );

        if ( zTSLogger != null )
            m_zTSLogger = zTSLogger;

        setDumStr();
    }

    /**
     * Encrypts the passed in string
     *
     * @param     text  Text string to be encrypted
     * @return  Encrypted text
     */
    public String encrypt ( String text )
    {
        m_zTSLogger.trace( "DebugUtil::encrypt", 0 );

        // mDumStr's bytes are copied only to get a buffer of that length; nextBytes then
        // overwrites every byte with random values.
        byte [] dumb = mDumStr.getBytes();

        Random random = new Random();
        random.nextBytes ( dumb );
        // The second random byte becomes the XOR mask for the whole text and is kept inside the
        // prefix, so decrypt can recover it.
        byte b1 = dumb [ 1 ];

        String s1 = new String ( dumb );
        byte [] b = text.getBytes();
        for ( int i = 0; i < b.length; i++ )
        {
            // Example: with mask 0x05, text byte 0x41 becomes 0x44, and applying the same mask
            // again gives back 0x41.
            b [ i ] ^=  b1;

        }
        // Returns the random prefix followed by the masked text, both turned into strings with the
        // default charset.
        return( new String( s1 + new String ( b ) ) );
    }

    /**
     * Decrypts the passed in string
     *
     * @param     text  Text string to be
     *            decrypted
     * @return  Returns the decrypted string
     */
    public String decrypt ( String text )
    {
        m_zTSLogger.trace( "DebugUtil::decrypt", 0 );
        // Treats the first mDumStr.length() characters as the prefix written by encrypt; an input
        // shorter than that makes substring throw.
        byte[] dumb = text.substring( 0, mDumStr.length() ).getBytes();
        byte b1 = dumb[1];

        // Everything after the prefix is XORed with the same byte, which gives back the original
        // because applying the mask twice cancels out.
        byte[] b = text.substring( mDumStr.length() ).getBytes();
        for (int i = 0; i < b.length; i++)
        {
            b[i] ^= b1;
        }
        return( new String ( b ) );
    }

    /**
     * Sets the Internal
     * Variable to a
     * preassigned
     * variable
     */
    private void setDumStr()
    {
        char [] ac = { '#', 'i', '4', '%', 's', '@' };
        mDumStr = new String ( ac );
    }

    /**
     * Encodes scValue with a new random mask and stores it as the only property in the password
     * file, replacing any earlier content. Errors are logged and not rethrown.
     */
    public void writePassWdFile ( String scValue )
    {
        m_zTSLogger.trace ( "DebugUtil::writePassWdFile", 0 );
        Properties zProperties = new Properties();
        FileOutputStream zPassWdFileStr = null;
        try
        {
            m_zPassWdFile.createNewFile();
            zProperties.setProperty( PASSWD, encrypt ( scValue ) );
            zPassWdFileStr = new FileOutputStream( m_zPassWdFile );
            zProperties.store( zPassWdFileStr, "Pass Word File" );
        }
        catch ( Exception zExcept )
        {
            m_zTSLogger.error ( "Exception during writePassWdFile: ", zExcept );
        }
        finally
        {
            try
            {
                if ( zPassWdFileStr != null )
                    zPassWdFileStr.close();
            }
            catch ( Exception zEx )
            {
                ;//No Op
            }
        }
    }

    /**
     * Loads the logging configuration from scPropFile and returns a process logger built from it.
     * If the file cannot be read, it prints the error and returns the default process logger
     * without initializing logging.
     */
    private static IProcessLogger getProcessLogger( String scPropFile )
    {
        Properties zProps = new Properties();
        FileInputStream zInputStream = null;
        try
        {
            zInputStream = new FileInputStream( scPropFile );
            zProps.load( zInputStream );
        }
        catch ( Exception zEx )
        {
            System.out.println( "Exception while reading Property File: " + scPropFile + " Message: " + zEx.getMessage() );
            return LoggerFactoryUtil.getDefaultProcessLogger();
        }
        finally
        {
            try
            {
                if( zInputStream != null )
                    zInputStream.close();
            }
            catch ( Exception zEx )
            {
                ;//No op
            }
        }

        //Initialize the Logger so that it is ready for use.
        LoggerFactoryUtil.initialize( zProps );

        //Return the first available process logger, typically DispatcherClient
        return LoggerFactoryUtil.getFirstProcessLogger( TranslationServiceConstants.CATEGORY, TranslationServiceConstants.DC_LOG_FILE_NAME, TranslationServiceConstants.DC_LOGGER_NAME );

    }
    
    /**
     * Returns an empty string when the file does not exist or when reading or decoding fails. A
     * file without the Passwd key also gives an empty string, after the resulting error is logged.
     */
    public String getPassWord()
    {
        String scPassWd = "";
        FileInputStream zInputStream = null;
        try
        {
            if ( m_zPassWdFile.exists() )
            {
                Properties zPassWdProp = new Properties();
                zInputStream =  new FileInputStream( m_zPassWdFile );
                zPassWdProp.load( zInputStream );
                scPassWd = decrypt( zPassWdProp.getProperty( PASSWD ) );
            }
        }
        catch ( Exception zExcept )
        {
            m_zTSLogger.error ( "Exception during getPassWord: ", zExcept );
        }
        finally
        {
            if( zInputStream != null )
            {
                try
                {
                    zInputStream.close();
                }
                catch ( Exception zEx )
                {
                    ; // No Op
                }
            }
        }

        return scPassWd;
    }

    /**
     * Command line utility to encrypt the password into the password file
     * or to decrypt it again.
     *
     * @param     args  Option (-enc, -dec or -decstring) followed by its value
     */
    public static void main ( String [] args )
    {
        // Takes the home directory from the dispatcherclient.home system property, or the current
        // directory when it is unset or empty.
        String scTSHome = System.getProperty ( "dispatcherclient.home" );
        if ( scTSHome == null || scTSHome.equals( "" ) )
            scTSHome = ".";

        if( args.length < 1 )
        {
            System.out.println( "-enc or -dec options need to be specified" );
            return;
        }

        // Sets up logging from <home>/conf/DispatcherClient.config before constructing, so the
        // constructor keeps this logger.
        m_zTSLogger = getProcessLogger ( scTSHome + File.separator + "conf" + File.separator + "DispatcherClient.config" );

        DebugUtil zUtil = new DebugUtil ( scTSHome, m_zTSLogger );
        if( args[0].compareTo( "-enc" ) == 0 )
        {
            if( args.length < 2 )
            {
                System.out.println( "Password not specified." );
                return;
            }
            else
            {
                System.out.println ("*************************************************");
                System.out.println ("This script will write the encrypted password to ");
                System.out.println (m_zPassWdFile);
                System.out.println ("*************************************************");
            
                zUtil.writePassWdFile ( args[1] ); 
                // Each write uses a new random mask, so the file is written again until reading it
                // back returns args[1], at most 50 more times; the info message below is logged
                // either way.
                for(int i = 0; (i<50) && (zUtil.getPassWord().compareTo(args[1]) != 0); i++)
                {
                    zUtil.writePassWdFile ( args[1] );
                }
                
                m_zTSLogger.info(("Created encrypted Password file " + m_zPassWdFile));
               
            }
        }
        else if( args[0].compareTo( "-dec" ) == 0 )
        {
            // Reads and decodes the stored file, printing an empty string when there is no file.
            System.out.println("Decrypted password: \"" + zUtil.getPassWord() + "\"" );        
        }
        else if( args[0].compareTo( "-decstring" ) == 0 )
        {
            // Decodes args[1] directly, without reading the password file.
            System.out.println("Password: " + args[1] );        
            System.out.println("Decrypted password: " + zUtil.decrypt( args[1] ) );        
        }
    }
}
