/*
 * Runs the dispatcher client from the command line. main reads
 * <home>/conf/DispatcherClient.config, sets up logging and parses the arguments into static flags.
 * It then runs one action in priority order: start, stop, ping, then task submit. Start spawns a
 * thread that runs run(), which builds TranslationServiceImpl, binds it in an RMI registry under
 * DC_REMOTE and blocks until that thread is interrupted. Stop, ping and submit look up that remote
 * object through RMIUtil at the host and port and call one ITranslationService method on it. The
 * static fields are written by main and parseCommandLineArgs before any action reads them.
 */
package com.teamcenter.translationservice.impl;

import static com.teamcenter.translationservice.TranslationServiceConstants.CATEGORY;
import static com.teamcenter.translationservice.TranslationServiceConstants.DC_LOGGER_NAME;
import static com.teamcenter.translationservice.TranslationServiceConstants.DC_LOG_FILE_NAME;
import static com.teamcenter.translationservice.TranslationServiceConstants.DC_REMOTE;
import static com.teamcenter.translationservice.TranslationServiceConstants.DC_TASK_LOGGER_SUFF;
import static com.teamcenter.translationservice.TranslationServiceConstants.DC_TASK_LOG_FILE_SUFF;

import com.teamcenter.translationservice.ITranslationService;
import com.teamcenter.translationservice.util.RMIUtil;
import com.teamcenter.translationservice.util.ResourceBundleUtils;
import com.teamcenter.tstk.util.log.IProcessLogger;
import com.teamcenter.tstk.util.log.LoggerFactoryUtil;
import com.teamcenter.tstk.util.version.TSVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Properties;
import java.util.ResourceBundle;

/** 
 * The Translation Service Dispatcher Client program main class.
 * This class can be used to start the Dispatcher Client server ,to submit task file , stop and ping the dispatcher.
 * Usage: Main [-start|-stop|-ping|-help] -task [file] -host [host] 
 * [Eg: Main -start   (or)  Main -task testWorkflow.txt  (or) Main -stop -host dchost.example ]
**/
public class Main implements Runnable {

	private static final String RESOURCE_BUNDLE = "com.teamcenter.translationservice.TSResource";

	public static final int EXIT_SUCCESS			= 0;
	public static final int EXIT_ERROR				= 1;

	/**
	 * Registry.REGISTRY_PORT is 1099. Only the "Port" config property changes it; no argument
	 * does.
	 */
	private static int mPort              			= Registry.REGISTRY_PORT;
	private static String mHost           			= "localhost";
	private static boolean mStop        			= false;
	private static boolean mStart       			= false;
	private static boolean m_qPing          		= false;
	private static String sUsage;
	private static String sStartSuccess;
	private static String sStopSuccess;

	private static Properties m_zProps; 			

	private static String mTaskFile;
	private static String m_scParsedString;

	private static String m_scTSHome;

	/**
	 * The default logger serves the static initializer and any early messages; main replaces it
	 * once the config is loaded.
	 */
	private static IProcessLogger m_zTSLogger = LoggerFactoryUtil.getDefaultProcessLogger();

	
	static{
		ResourceBundle zBundle = ResourceBundleUtils.getBundle( RESOURCE_BUNDLE);
		sUsage = ResourceBundleUtils.getRequiredString( zBundle, "usage.text");
		sStartSuccess = ResourceBundleUtils.getRequiredString( zBundle,	 "startsuccess.text");
		sStopSuccess = ResourceBundleUtils.getRequiredString( zBundle, "stopsuccess.text");

	}

	
	public static void main(String[] args) {

		//Determines the dispatcherclient home or translationserver home
		m_scTSHome = System.getProperty( "dispatcherclient.home");
		// An unset or empty home falls back to the current directory, giving
		// ./conf/DispatcherClient.config.
		if (m_scTSHome == null || m_scTSHome.isEmpty()){
			m_scTSHome = ".";
		}

		String scPropFile=m_scTSHome+File.separator+"conf"+File.separator+"DispatcherClient.config";
		m_zProps = new Properties();

		//Reads the Properties file in to m_zProps
		FileInputStream zInputStream =null; 
		try{
			zInputStream = new FileInputStream( scPropFile);
			m_zProps.load( zInputStream);
		}catch( Exception zEx){
			// Logging is not set up yet, so this failure goes to standard output, and the program
			// exits with status 1.
			System.out.println( "Exception while reading Property File: " + scPropFile + "\nMessage: " + zEx.getMessage());
            System.exit(EXIT_ERROR);
		}
		finally{
			try{
				if( zInputStream != null){ zInputStream.close();} 
			}catch( Exception zEx){}
		}
		

		// Logging has to be initialized from the loaded properties before this logger is fetched.
		// TranslationServiceImpl later reads the main logger name set here through
		// getMainLoggerName.
		LoggerFactoryUtil.initialize( m_zProps);
		m_zTSLogger = LoggerFactoryUtil.getFirstProcessLogger( CATEGORY,DC_LOG_FILE_NAME, DC_LOGGER_NAME);
		LoggerFactoryUtil.setCategory(CATEGORY);
		LoggerFactoryUtil.setMainLoggerName(DC_LOGGER_NAME);
		LoggerFactoryUtil.setLoggerNameSuffix(DC_TASK_LOGGER_SUFF);
		LoggerFactoryUtil.setLogFileSuffix(DC_TASK_LOG_FILE_SUFF);


		//Parsing arguments passed to the server
		if (!parseCommandLineArgs( args)){
			m_zTSLogger.info(m_scParsedString+"\n");
			m_zTSLogger.info( sUsage);
			System.exit(EXIT_ERROR);
		}

		String scPort=m_zProps.getProperty("Port");
		if(scPort!=null)
			mPort=Integer.parseInt(scPort);

		Main zTSMain=new Main();
		//Invoke Translation Service based on arguments
		if (mStart){
			m_zTSLogger.info( "Starting DispatcherClient ...");
			TSVersion.printServiceInfo( m_scTSHome, m_zTSLogger );
			
			m_zTSLogger.debug(m_scParsedString);
			zTSMain.startTranslationService();
			// startTranslationService returns at once because the server runs on its own thread,
			// so this line runs while the server is starting.
			m_zTSLogger.addMetaData(DC_LOGGER_NAME, "", "", mHost);
		}
		else if (mStop){
			m_zTSLogger.info( "Stopping DispatcherClient ...");
			m_zTSLogger.debug(m_scParsedString);
			zTSMain.stopTranslationService( mHost, mPort);

		}
		else if (m_qPing){
			m_zTSLogger.info( "Pinging DispatcherClient ...");
			m_zTSLogger.debug(m_scParsedString);
			zTSMain.pingTranslationService( mHost, mPort);
			// Ping exits explicitly. Stop and submit simply return from main.
			System.exit(EXIT_SUCCESS);

		}
		else if (mTaskFile != null){
			m_zTSLogger.info( "Submitting Task file "+mTaskFile);
			m_zTSLogger.debug(m_scParsedString);
			zTSMain.submitTask( mHost, mPort, mTaskFile );
			m_zTSLogger.info("End of submit for Task file "+mTaskFile);

		}
		else{
			m_zTSLogger.debug(m_scParsedString);
			m_zTSLogger.error("Invalid Arguments.\n"+sUsage);
			System.exit(EXIT_ERROR);
		}
	}

	/**
	 *  Parse the command line arguments
	 *
     *@param  parameters             variable length parameter
     */

   private static boolean parseCommandLineArgs( Object[] parameters){
      // bRet only ever turns false, and parsing continues after a failure so that every argument
      // is still recorded in m_scParsedString.
      boolean bRet = true;
	 // Go through the arguments and parse.
      for (int i = 0; i < parameters.length; i++){
      	 String name = (String) parameters[i];
         // For example, arguments {"-task", "a.txt"} build "Argument[0] = -task, Argument[1] =
         // a.txt".
         if (m_scParsedString == null){
         	m_scParsedString = "Argument["+i+"] = " + name;
         }
         else{
         	m_scParsedString += ", Argument["+i+"] = " + name;
         }

         if(name.equals("-h") || name.equals("-?") || name.equals("-help")){
            bRet = false;
         }else if(name.equals("-start")){
            mStart = true;
         }
         else if(name.equals("-stop")){
            mStop = true;
         }
         else if(name.equals("-ping")){
            m_qPing = true;
         }
         else if(name.equals("-host")){
            // The pre-increment consumes the value, so the loop does not treat it as a flag. If
            // the value is missing, mHost keeps its previous value, and that value is what gets
            // appended below.
            if (++i < parameters.length){
				mHost = (String) parameters[i];
            }else{
               bRet = false;
            }
            m_scParsedString += ", Argument["+i+"] = " + mHost;
         }
         else if(name.equals("-task")){

            // Works the same way as -host: the file name is consumed here. If it is missing, the
            // result is false, and null is appended when no earlier -task set the field.
            if (++i < parameters.length){
				mTaskFile = (String) parameters[i];
            }else{
               bRet = false;
            }
            m_scParsedString += ", Argument["+i+"] = " + mTaskFile;
         }
         else {
         	bRet = false;
         }
     }
     return bRet;
   }

	/**
	 * Spawn the Translation Service thread so that the main program does not block on the Runnable run method.
	 */
	private void startTranslationService(){
		// run() does the registry work and then blocks, so it needs its own thread to let main
		// keep going.
		new Thread(this).start();
	}
	
	/**
	 * Stop the translation service client.
	 *@param  pHost   RMI remote host name.
	 *@param  pPort   RMI remote port for the host.
	 */
	private void stopTranslationService( String pHost, int pPort ){
		m_zTSLogger.trace("Main::stopTranslationService", 0);
		ITranslationService zTsRemote = RMIUtil.getTranslationService( pHost, pPort );
		// If the lookup returns null, no stop request is sent and nothing is logged here.
		if (zTsRemote != null){
			try{
				zTsRemote.stopAndExit();
			}catch (RemoteException zEx){
				m_zTSLogger.error( "RemoteException in stopTranslationService." , zEx);
			}
		}
	}
	
	/**
	 * Ping the translation service client.
	 *@param  pHost   RMI remote host name.
	 *@param  pPort   RMI remote port for the host.
	 */
	private void pingTranslationService( String pHost, int pPort ){
		m_zTSLogger.trace("Main::pingTranslationService", 0);
		ITranslationService zTsRemote = RMIUtil.getTranslationService( pHost, pPort );
		if (zTsRemote != null){
			try{
				// The remote scheduler summary is printed to standard output. Any failure, not
				// only a RemoteException, is logged.
				System.out.println( zTsRemote.getTranslationServiceInfo() );
			}catch (Exception zEx){
				m_zTSLogger.error( "RemoteException in pingTranslationService." , zEx);
			}
		}
	}
	
	/**
	 * Submit task to the translation service client.
	 *@param  pHost   RMI remote host name.
	 *@param  pPort   RMI remote port for the host.
	 *@param  scTaskFile The task file to be submitted
	 */
	private void submitTask(String pHost, int pPort, String scTaskFile ){	
		m_zTSLogger.trace("Main::submitTask", 0);		
		//Look up the remote object
		try{
			ITranslationService zTsRemote = RMIUtil.getTranslationService( pHost, pPort );
			if (zTsRemote  == null){
				m_zTSLogger.error( "DispatcherClient remote object is null." );
				// Exits with status 1 when there is no remote object to submit to.
				System.exit(EXIT_ERROR);
			}
			// main passes mTaskFile as scTaskFile, so the field and the parameter hold the same
			// value here.
			zTsRemote.submit( mTaskFile );
			m_zTSLogger.trace("Main::submitTask END", 0);
		}catch (FileNotFoundException zEx){
			m_zTSLogger.error( "Task File Not found "+scTaskFile, zEx );
		}catch (RemoteException zEx){
			m_zTSLogger.error( "Remote Exception while submitting task.", zEx );
		}catch (Exception zEx){
			m_zTSLogger.error( "Exception while submitting task.", zEx );
		}
	}
	
	public void run(){
		m_zTSLogger.trace("Main::run", 0);		
			try{
				// The constructor records the current thread, which is this one. That is the
				// thread stopAndExit later interrupts to end the wait below.
				ITranslationService zDcRemote = new TranslationServiceImpl(m_zProps, m_scTSHome);
				Registry zRegistry = null;
				try{
					// If creating a registry on the port throws, for example because the port is
					// already in use, the code falls back to a reference to the registry on that
					// local port.
					zRegistry = LocateRegistry.createRegistry( mPort);
				}catch (RemoteException zEx){
					try{
						zRegistry = LocateRegistry.getRegistry( mPort );
					}catch (RemoteException zEx1){
						m_zTSLogger.error( "RemoteException while creating registry." , zEx1);
						return;
					}
				}
				
				if (zRegistry == null){
					m_zTSLogger.error( "Registry is null.");
					return;
				}
				
				try{
					// rebind replaces any object already bound under DC_REMOTE.
					zRegistry.rebind( DC_REMOTE, zDcRemote  );
				}catch (Exception zEx){
					m_zTSLogger.error( "Exception during registry rebind.", zEx );
					return;
				}

			}catch (Exception zEx){
				m_zTSLogger.error( "Exception.", zEx );
				return;
			}
	    // The start message is logged only after the remote object has been bound successfully.
	    m_zTSLogger.info( sStartSuccess +"\n");
	    try {
	      synchronized( this ){
	          // Keeps this thread blocked. A remote stopAndExit interrupts it, which lands in the
	          // catch below, logs the stop message and exits the JVM with status 0.
	          wait();
	      }
	      return;
	    } catch(InterruptedException zEx ) {
	    	m_zTSLogger.info( sStopSuccess );
	      System.exit( EXIT_SUCCESS );
	    }
	}
}
