package com.teamcenter.translationservice.util;

import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Utility methods for dealing with ResourceBundle files.
 * 
 * Supports locales en, ja, de, fr, and ko by default.  Additional languages 
 * can be added by extending getBundle().
 *
 */
public class ResourceBundleUtils
{
	/**
	 * Get a ResourceBundle for the default locale (as determined by the
	 * <code>language</code> system property).  Locale defaults to English
	 * if no language property is found.
	 * 
	 * @param bundleName		name of the bundle to get
	 * @return					the requested ResourceBundle (localized)
	 */
	public static ResourceBundle getBundle( String bundleName )
	{
		// Only ja, de, fr and ko are recognised. Any other value, or no value, selects English.
		String language = System.getProperty( "language" );
		if( language == null )
			language = "en";

		Locale locale = Locale.ENGLISH;
		if (language.equals( "ja" ))
			locale = Locale.JAPANESE;
		else if (language.equals( "de" ))
			locale = Locale.GERMAN;
		else if (language.equals( "fr" ))
			locale = Locale.FRENCH;
		else if (language.equals( "ko" ))
			locale = Locale.KOREAN;
		
		// Throws MissingResourceException when no bundle with this name exists for the locale or
		// its standard fallbacks.
		ResourceBundle bundle = 
			ResourceBundle.getBundle( bundleName, locale );
		
		return bundle;
	}
	
    /**
     * Get a string.  If the string's value starts with the
     * <code>$</code> character, then we will resolve the value
     * reference.
     *
     * Ex: 
     *    foo=bar  will return bar
     *    foo=$bar
     *    bar=baz  will return baz
     * 
     * @param bundle  from which to retrieve
     * @param key     to retrieve
     * @param defaultValue  to use if key not found in bundle
     * @param defaultOk  true if method should _not_ print a WARNING if 
     *        key is not found
     * @param required  true if method should throw an exception if the key
     *        is not found
     * 
     * @return  specified string or default value if key was not found but
     *          was not required
     * 
     * @throw MissingResourceException if required is true and key not found.
     */
   	public static String getString( ResourceBundle bundle, String key, 
   			                        String defaultValue, boolean defaultOk,
   			                        boolean required ) 
   	{
   		// When the key is missing and not required, this returns defaultValue. If defaultValue is
   		// null it returns null without a warning. A "$" reference to a missing key throws inside
   		// the try, so it is handled as if this key were missing.
   		String value = null;
   		try
   		{
   			value = bundle.getString( key );
   			value = resolveValueReference( bundle, value );
   		}
   		catch( MissingResourceException e )
   		{
   			if (required)
   			{
   				throw e;
   			}
   			else if( defaultValue != null )
   			{
   				value = defaultValue;
   				if( !defaultOk )
   				{
   					System.out.println( "WARNING: Could not find key \"" + key +
   							            "\" in bundle.  " +
   							            "Using default value " + defaultValue );
   				}
   			}
   			// else don't print a warning, return a null value
   		}
   		
   		return value;
   	}

    /**
     * Get a boolean.
     * @param bundle  from which to retrieve
     * @param key     to retrieve
     * @return        boolean value of specified key if it was found 
     *                in bundle, false otherwise (and warning has been
     *                printed)
     */
	public static boolean getBoolean( ResourceBundle bundle, String key )
	{
		// Defaults to false and prints a warning when the key is missing.
		return getBoolean( bundle, key, false, false, false );
	}

    /**
     * Get a boolean.
     * @param bundle  from which to retrieve
     * @param key     to retrieve
     * @return        boolean value of specified key
     * 
     * @throw MissingResourceException if key was not found
     */
	public static boolean getRequiredBoolean( ResourceBundle bundle, String key )
	{
		return getBoolean( bundle, key, false, false, true );
	}

	/**
	 * Get a boolean
	 * @param bundle		from which to retrieve
	 * @param key			to retrieve
	 * @param defaultValue	to use if key not found in bundle
	 * @return				boolean value of specified key if it was found in
	 * 						bundle, defaultValue if not found
	 */
	public static boolean getBoolean( ResourceBundle bundle, String key, 
									  boolean defaultValue   )
	{
		return getBoolean( bundle, key, defaultValue, false, false );
	}

	/**
	 * Get a boolean
	 * @param bundle		from which to retrieve
	 * @param key			to retrieve
	 * @param defaultValue	to use if key not found in bundle
	 * @return				boolean value of specified key if it was found in
	 * 						bundle.  If not found, returns default value and
	 * 						prints a warning if defaultOk is false.
	 */
	public static boolean getBoolean( ResourceBundle bundle, String key, 
			                          boolean defaultValue, boolean defaultOk  )
	{
		return getBoolean( bundle, key, defaultValue, defaultOk, false );
	}

	/**
     * Get a boolean.
     * 
     * @param bundle  from which to retrieve the value
     * @param key     to retrieve
     * @param defaultValue  to use if <code>key</code> was not found
     *        and <code>required</code> is false
     * @param defaultOk  true if method should _not_ print a WARNING if 
     *        key is not found
     * @param required  true if method should throw an exception if the key
     *        is not found
     * 
     * @return  specified boolean value 
     * 
     * @throw MissingResourceException if required is true and key not found.
     */
	public static boolean getBoolean( ResourceBundle bundle, String key, 
			                          boolean defaultValue, boolean defaultOk,
			                          boolean required  )
	{
		// Boolean.valueOf yields true only for "true" in any case. Any other text, e.g. "yes" or "
		// true", gives false without a warning.
		boolean value = defaultValue;
		
		String valueString = null;
		try
		{
			valueString = bundle.getString( key );
			valueString = resolveValueReference( bundle, valueString );
			value = Boolean.valueOf( valueString ).booleanValue();
		}
		catch( MissingResourceException e )
		{
			if (required)
			{
				throw e;
			}
			else if( !defaultOk )
			{
				System.out.println( "WARNING: Could not find key \"" + key +
						            "\" in bundle.  " +
						            "Using default value " + defaultValue );
			}
		}
		
		return value;
	}
	
    /**
     * Get an int.
     * @param bundle  from which to retrieve
     * @param key     to retrieve
     * @return        specified int value or 0 if key was not found
     *                in bundle (and warning has been printed)
     */
	public static int getInt( ResourceBundle bundle, String key )
	{
		// Defaults to 0 and prints a warning when the key is missing.
		return getInt( bundle, key, 0, false, false );
	}
    
    /**
     * Get an int.
     * @param bundle  from which to retrieve
     * @param key     to retrieve
     * @return        specified int value 
     * 
     * @throw MissingResourceException if key was not found
     */
	public static int getRequiredInt( ResourceBundle bundle, String key )
	{
		return getInt( bundle, key, 0, false, true );
	}


	/**
	 * Get an int
	 * @param bundle		from which to retrieve
	 * @param key			to retrieve
	 * @param defaultValue	to use if <code>key</code> was not found
	 * @return				int value of specified key if it was found in
	 * 						bundle, defaultValue if not found
	 */
	public static int getInt( ResourceBundle bundle, String key, 
			                          int defaultValue )
	{
		return getInt( bundle, key, defaultValue, false, false );
	}

	/**
	 * Get an int
	 * @param bundle		from which to retrieve
	 * @param key			to retrieve
	 * @param defaultValue	to use if <code>key</code> was not found
	 * @return				int value of specified key if it was found in
	 * 						bundle.  If not found, returns default value and
	 * 						prints a warning if <code>defaultOk</code> is false.
	 */
	public static int getInt( ResourceBundle bundle, String key, 
			                  int defaultValue, boolean defaultOk )
	{
		return getInt( bundle, key, defaultValue, defaultOk, false );
	}

	/**
     * Get an int.
     * 
     * @param bundle  from which to retrieve the value
     * @param key     to retrieve
     * @param defaultValue  to use if <code>key</code> was not found
     *        and <code>required</code> is false
     * @param defaultOk  true if method should _not_ print a WARNING if 
     *        key is not found
     * @param required  true if method should throw an exception if the key
     *        is not found
     * 
     * @return  specified int value 
     * 
     * @throw MissingResourceException if required is true and key not found.
     */
	public static int getInt( ResourceBundle bundle, String key, 
			                  int defaultValue, boolean defaultOk, boolean required  )
	{
		// Integer.valueOf throws NumberFormatException for text such as "ten", "10 " or a value
		// beyond int range. It is not caught here and reaches the caller even when a default is
		// given.
		int value = defaultValue;
		
		String valueString = null;
		try
		{
			valueString = bundle.getString( key );
			valueString = resolveValueReference( bundle, valueString );
			value = Integer.valueOf( valueString ).intValue();
		}
		catch( MissingResourceException e )
		{
			if (required)
			{
				throw e;
			}
			else if( !defaultOk )
			{
				System.out.println( "WARNING: Could not find key \"" + key +
						            "\" in bundle.  " +
						            "Using default value " + defaultValue );
			}
		}
		
		return value;
	}

	/**
     * Get a string.  If the string's value starts with the
     * <code>$</code> character, then we will resolve the value
     * reference.
     *
     * Ex: 
     *    foo=bar  will return bar
     *    foo=$bar
     *    bar=baz  will return baz
     * 
     * @param bundle  from which to retrieve
     * @param key     to retrieve
     * @return specified string or null if key was not found
     */
	public static String getString( ResourceBundle bundle, String key )
	{
		return getString( bundle, key, null, false, false );
	}

	/**
     * Get a string.  If the string's value starts with the
     * <code>$</code> character, then we will resolve the value
     * reference.
     *
     * Ex: 
     *    foo=bar  will return bar
     *    foo=$bar
     *    bar=baz  will return baz
     * 
     * @param bundle  from which to retrieve
     * @param key     to retrieve
     * @return        specified string  
     * 
     * @throw MissingResourceException if key was not found
     */
	public static String getRequiredString( ResourceBundle bundle, String key )
	{
		return getString( bundle, key, null, false, true );
	}


	/**
     * Get a string.  If the string's value starts with the
     * <code>$</code> character, then we will resolve the value
     * reference.
     *
     * Ex: 
     *    foo=bar  will return bar
     *    foo=$bar
     *    bar=baz  will return baz
     * 
     * @param bundle						from which to retrieve
     * @param key							to retrieve
     * @param defaultValue					to use if <code>key</code> was not found
	 * @return								string value of specified key if it was found in
	 * 										bundle, defaultValue if not found
     */
	public static String getString( ResourceBundle bundle, String key, 
			                        String defaultValue )
	{
		return getString( bundle, key, defaultValue, false, false );
	}

	/**
     * Get a string.  If the string's value starts with the
     * <code>$</code> character, then we will resolve the value
     * reference.
     *
     * Ex: 
     *    foo=bar  will return bar
     *    foo=$bar
     *    bar=baz  will return baz
     * 
     * @param bundle					from which to retrieve
     * @param key						to retrieve
     * @param defaultValue				to use if <code>key</code> was not found
	 * @return 							specified string or default value if key was not found
     */
	public static String getString( ResourceBundle bundle, String key, 
			                        String defaultValue, boolean defaultOk  )
	{
		return getString( bundle, key, defaultValue, defaultOk, false );
	}

	// For string lookups that are simply the value of the property with the
	// key passed in as the valueReference argument, get the value of 
	// valueReference from the property file.  The '$' character denotes this
	// indirection.  Example:  foo=$bar\nbar=baz
	private static String resolveValueReference( ResourceBundle bundle, String valueReference )
	{
		// References resolve recursively: foo=$bar, bar=$baz, baz=1 gives "1". References must not
		// form a cycle, because a=$b with b=$a recurses without end. An empty value is returned
		// unchanged. A missing target throws MissingResourceException.
		if( valueReference.length() > 0 &&
		    valueReference.charAt( 0 ) == '$' )
		{
			// This is an indirection case
			return ResourceBundleUtils.getRequiredString( bundle, valueReference.substring( 1 ) );
		}
		else return valueReference;
	}
	
	/**
	 * Get an <code>Icon</code> from the bundle.
	 * 
	 * @param bundle  hosting the icon resource
	 * @param key     for the icon resource
	 * 
	 * @return        specified icon or null if not found
	 */
	public static Icon getIcon( ResourceBundle bundle, String key )
	{
		return getIcon( bundle, key, null, false, false );
	}


	/**
	 * Get an <code>Icon</code> from the bundle.
	 * 
	 * @param bundle  hosting the icon resource
	 * @param key     for the icon resource
	 * 
	 * @return        specified icon 
	 * 
	 * @throw MissingResourceException if key was not found
	 */
	public static Icon getRequiredIcon( ResourceBundle bundle, String key )
	{
		return getIcon( bundle, key, null, false, true );
	}

	/**
	 * Get an <code>Icon</code> from the bundle.
	 * 
	 * @param bundle			hosting the icon resource
	 * @param key				for the icon resource
	 * @param defaultValue		Icon to use if key is not found
	 * 
	 * @return					specified icon or defaultValue if key not found
	 */
	public static Icon getIcon( ResourceBundle bundle, String key, Icon defaultValue )
	{
		return getIcon( bundle, key, defaultValue, false, false );
	}

	/**
	 * Get an <code>Icon</code> from the bundle.  Print a warning if we
	 * fell back to the defaultValue and defaultOk is false.
	 * 
	 * @param bundle			hosting the icon resource
	 * @param key				for the icon resource
	 * @param defaultValue		Icon to use if key is not found
	 * 
	 * @return					specified icon or defaultValue if key not found
	 */
	public static Icon getIcon( ResourceBundle bundle, String key, Icon defaultValue,
								boolean defaultOk )
	{
		return getIcon( bundle, key, defaultValue, defaultOk, false );
	}

	/**
	 * Get an <code>Icon</code> from the bundle.
	 * 
	 * @param bundle			hosting the icon resource.  The icon resource is
	 * 							loaded from the system class path.
	 * @param key				for the icon resource
	 * @param defaultValue		Icon to use if key is not found
	 * @param required			if true, will throw a MissingResourceException if
	 * 							icon was not found
	 * 
	 * @return					specified icon or defaultValue if key not found
	 * 
	 * @throw MissingResourceException
	 */
	public static Icon getIcon( ResourceBundle bundle, String key, Icon defaultValue,
			                    boolean defaultOk, boolean required )
	{
		System.out.println("ResourceBundleUtils::getIcon");
		Icon value;
		
		try
		{
			String imagePath = bundle.getString( key );
			imagePath = resolveValueReference( bundle, imagePath );
			// The path is resolved on the system class path, not through the bundle's class
			// loader, and is written without a leading slash.
			URL imageURL = ClassLoader.getSystemResource( imagePath );
			if( imageURL == null )
			{
				// When not required, a missing image warns regardless of defaultOk. When required,
				// the exception thrown here is caught just below and rethrown.
				if( required )
				{
					throw new MissingResourceException ( "Could not load image " + imagePath,
							                             bundle.getClass().getName(), key );
				}
				else
				{
				    System.out.println( "WARNING: Could not load icon \"" + imagePath +
				    		            "\" from system resources.  " +
				    		            "Using default value " + defaultValue );
				    value = defaultValue;		    
				}
			}
			else
			{
				value = new ImageIcon( imageURL );
			}
		}
		catch( MissingResourceException e )
		{
			// Reached for a missing key, a missing "$" target, or an image not found while
			// required.
			if( required )
				throw e;
			else
			{
				value = defaultValue;
				if( !defaultOk )
				{
				    System.out.println( "WARNING: Could not find key \"" + key +
				                        "\" in bundle.  " +
				                        "Using default value " + defaultValue );
				}
			}
			
		}

		return value;
	}

}
