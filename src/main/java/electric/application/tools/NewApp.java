/*
 * Creates a new application directory from a command line such as "newapp app1 -h". main hands the
 * arguments to processArgs, which records the name and flags in static fields and ORs bits into a
 * mask. newapp maps that mask to an action. Creation then copies the common template tree into the
 * target directory and keeps one of its two web.xml variants. It then edits WEB-INF/config.xml in
 * memory, adding URL entries and, for hosted mode, hotDeploy set to no, and writes the file back.
 */
package electric.application.tools;

import electric.glue.config.GLUEConfig;
import electric.util.io.FileUtil;
import electric.util.log.Log;
import electric.util.path.Paths;
import electric.util.tool.ToolUtil;
import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.Text;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class NewApp
{
        // event bits
        private static final long DEPLOYMENT_EVENT = Log.getCode( "DEPLOYMENT");

        // arguments bits
        private static final int HOSTBIT = 1<<0;
        private static final int REMOTEAPPBIT = 1<<1;
        private static final int LOCALAPPBIT = 1<<2;

        // possible actions
        private static final int NOACTION = 1;
        private static final int CREATEREMOTEAPP = 2;
        private static final int CREATELOCALAPP = 3;


        /**
         * Set by processArgs and read by newapp and install; install overwrites hosted with its
         * own argument, so renameWebXml sees the mode of the current call even when install is
         * called directly.
         */
        private static String appName = null;
        private static boolean hosted = false;
        private static boolean verbose = false;


        /**
         * Each recognised argument ORs a bit into decisionMask, and newapp looks the whole mask
         * up, so only an exact combination present in decisionMap selects an action; a single
         * application name gives mask 4, which maps to CREATELOCALAPP.
         */
        private static Hashtable decisionMap = null;
        private static int decisionMask = 0;

        public static void main( String args[] )
        {
                // With no arguments only the usage text is printed and main returns normally,
                // without a failing exit code.
                if ( args.length == 0 )
                {
                        printUsage();
                        return;
                }

                try
                {
                        processArgs( args );
                        newapp();
                }
                catch ( Throwable t )
                {
                        // Parsing errors and unsupported combinations end here with a stack trace,
                        // the usage text and exit code -1; failures inside install are caught in
                        // newapp and do not reach this handler.
                        t.printStackTrace();

                        printUsage();
                        System.exit( -1 );
                }
        }
	
        private static void printUsage()
        {
                System.out.println( "usage: newapp [-Dname=value]* appname [-h] [-v]");
                System.out.println( "" );
                System.out.println( "where:" );
                System.out.println( "  -Dname=value = set java system property" );
                System.out.println( "  appname      = name of application to create" );
                System.out.println( "  -h           = create for hosting in third party container" );
                System.out.println( "  -v           = verbose (print out filenames as they are copied)" );
                System.out.println( "" );

                System.out.println( "an application name can be specified as a relative or absolute path." );
                System.out.println( "by default, relative paths are resolved from the current directory." );
                System.out.println( "if you prefer that applications share a common home,"  );
                System.out.println( "set the environment variable ELECTRIC_APPHOME or the Java"  );
		System.out.println( "system property electric.apphome to the application home directory." );
                System.out.println( "relative paths are then resolved relative to the application home." );

                System.out.println( "" );
                System.out.println( "examples:" );
                System.out.println( "" );
                System.out.println( "newapp app1" );
                System.out.println( "  create new application structure for app1" );
                System.out.println( "" );
                System.out.println( "newapp app1 -h" );
                System.out.println( "  create new application structure suitable for hosting in third party container" );
        }

        private static void processArgs( String args[] )
        {
                // The map is rebuilt on every parse and must exist before newapp looks the mask
                // up.
                initDecisionMap();

                //
                //  process the list of command-line arguments
                //
                for ( int i=0; i<args.length; i++ )
                {
                        //
                        //  if the argument does not begin with a dash (-) then it must be an
                        //  application name
                        //
                        if ( !args[i].startsWith ( "-" ) )
                        {
                                // A second bare argument is rejected rather than replacing the
                                // first name.
                                if ( appName != null )
                                        throw new IllegalArgumentException( "cannot set more than one application name " + args[i] );

				
				appName = args[i];
                                decisionMask |= LOCALAPPBIT;
			}
                                
                        //
                        //  if none of the above, then the argument has to start with a
                        //  dash (-)
                        //
                        else 
                        {
                                // A lone dash would make charAt(1) throw, so it is rejected with a
                                // readable message first.
                                if ( args[i].length() == 1 )
                                        throw new IllegalArgumentException( "a plain - is not a valid argument" );

                                //
                                //  ok, at this point, only valid prefixes are -D, -h, -v
                                //
                                switch ( args[i].charAt(1) )
                                {
                                        // Only the second character is examined, so "-hosted" also
                                        // counts as -h; -D arguments are passed whole to
                                        // ToolUtil.setProperty.
                                        case 'D':
                                                ToolUtil.setProperty( args[i] );
                                                break;

					case 'h':
                                                hosted = true;
                                                break;

                                        case 'v':
                                                verbose = true;
                                                break;

                                        default:
                                                throw new IllegalArgumentException( "illegal argument " + args[i].charAt(1) );
                                }
                        }
                }
        }

        private static void newapp()
        {
                // For example "newapp -v" leaves the mask at 0, which has no entry, so the lookup
                // returns null and the exception below is thrown.
                Integer action = (Integer) decisionMap.get( new Integer(decisionMask) );

                if ( action == null )
                        throw new IllegalArgumentException( "illegal combination of arguments" );

                // Deployment logging starts only after the combination is validated, so the
                // isLogging checks in install can report progress.
                Log.startLogging( "DEPLOYMENT" );
                switch ( action.intValue() )
                {
                        case CREATELOCALAPP:
				try
				{
					// Exceptions from install are printed and swallowed here, so a failed creation
					// still lets main return normally.
					install( appName, hosted );
				}
				catch ( Exception e )
				{
					System.out.println( "error while creating application " + e.toString() );
				}
				break;

                        default:
                                throw new IllegalArgumentException( "unsupported combination of arguments" );
                }
        }

        private static void initDecisionMap()
        {
                decisionMap = new Hashtable();
                decisionMap.put( new Integer(LOCALAPPBIT), new Integer(CREATELOCALAPP) );
        }
	
	/**
	*   creating new applications
	*/
	public static void install( String applicationName, boolean hostedMode ) throws IOException, ParseException
	{
		// renameWebXml reads the mode from the field
		hosted = hostedMode;

		// Verbose mode adds FILE logging on top of the DEPLOYMENT logging started by newapp.
		if ( verbose )
			Log.startLogging( "FILE" );
		

                // resolve the application directory, relative to the application home if one is set
                String applicationHome = GLUEConfig.getApplicationHome();
                // With home /apps, "app1" resolves to /apps/app1 and "/tmp/app1" stays /tmp/app1;
                // with no home, "app1" resolves under the current directory.
                File appDirectory = null;
                String rootName = null;

                // With an application home set, the name is resolved under it; otherwise under the
                // current directory. An absolute name is used as given either way.
                if ( applicationHome != null && !new File( applicationName ).isAbsolute() )
			appDirectory = new File( applicationHome, applicationName );
		else
			appDirectory = new File( applicationName );
	
		rootName = appDirectory.getName();
		
		if ( Log.isLogging( DEPLOYMENT_EVENT ) )
			Log.log( DEPLOYMENT_EVENT, "creating application directory at " + appDirectory.getCanonicalPath() );

                // copy the common application files into the application directory
                File commonFiles = new File( Paths.getElectricHome(), "common" );

		if ( Log.isLogging( DEPLOYMENT_EVENT ) )
			Log.log( DEPLOYMENT_EVENT, "copying application files from " + commonFiles.getCanonicalPath() );
                // The copy must come first, because renameWebXml and the config.xml parse below
                // both work on files from this template tree.
                FileUtil.copyFiles( commonFiles, appDirectory );
		
		renameWebXml( appDirectory );

                // add application parts to config.xml
                File configFile = new File( appDirectory, "WEB-INF" + File.separator + "config.xml" );
                // All edits stay in memory until the write below; if a step in between throws,
                // config.xml on disk keeps its template content.
                Document document = new Document( configFile, 1 );

		if ( Log.isLogging( DEPLOYMENT_EVENT ) )
			Log.log( DEPLOYMENT_EVENT, "adding application configuration URLs to config.xml" );

                addAppConfig( document.getRoot(), rootName);

		// Hot deployment is switched off only for hosted applications; standalone ones keep
		// whatever the template sets.
		if ( hostedMode )
			turnOffHotDeploy( document.getRoot() );
		
		if ( Log.isLogging( DEPLOYMENT_EVENT ) )
			Log.log( DEPLOYMENT_EVENT, "saving application configuration file" );
		
                // The document is written back over the same file it was read from.
                document.write( configFile );
		
		if ( Log.isLogging( DEPLOYMENT_EVENT ) )
			Log.log( DEPLOYMENT_EVENT, "application has been successfully created" );
	}

	/**
	 * Chooses the variant from the hosted field rather than a parameter, and expects both template
	 * files to be present in WEB-INF already.
	 */
	private static void renameWebXml( File appDirectory )
	{
		File webINF = new File( appDirectory, "WEB-INF" );
		File standaloneWebXml = new File( webINF, "standalone-web.xml" );
		File hostedWebXml = new File( webINF, "hosted-web.xml" );
		File webXml = new File( webINF, "web.xml" );
				
		// delete the unused web.xml variant and rename the other one to web.xml
		if ( hosted )
		{
			// The result of delete is ignored, so a missing unused variant is not an error.
			standaloneWebXml.delete();
			boolean success = hostedWebXml.renameTo( webXml );

			// A failed rename is only logged, and install carries on writing config.xml.
			if ( !success )
			{
				if ( Log.isLogging( DEPLOYMENT_EVENT ) )
					Log.log( "unable to create web.xml for the hosted environment. make sure to rename hosted-web.xml to web.xml" );
			}
		}
		else
		{
			hostedWebXml.delete();
			boolean success = standaloneWebXml.renameTo( webXml );

			if ( !success )
			{
				if ( Log.isLogging( DEPLOYMENT_EVENT ) )
					Log.log( "unable to create web.xml for the standalone environment. make sure to rename standalone-web.xml to web.xml" );
			}
			
		}
		
	}

        /**
         * name is the last path component computed in install, and every new node is attached as a
         * sibling following the product element.
         */
        private static void addAppConfig( Element root, String name )
        {
		//
		// verify that product element exists. if it does not, 
		//  add a dummy element so that the add functions have something to attach to
		//
                Element product = root.getElement("product");
		// Records whether a temporary anchor was created, so it can be removed at the end and the
		// closing whitespace adjusted.
		boolean addedElement = false;

                if ( product == null )
		{
			addedElement = true;
                        product = root.insertElement( "dummy" );
		
			//
			// this is only used as a filler - it is ultimately stripped
			// off. 
			//
			product.setNextSiblingChild( new Text( "\n\n" ) );
		}

		//
		// add the different url options
		//
                Element defaultRealm = root.getElement("defaultRealm");
                // The order of these calls and of each setNextSiblingChild inside them decides the
                // layout of the written file, so reordering them moves labels, spacing and the
                // banner; defaultRealm may be null.
                addWebServerURL( product, name, defaultRealm );
                addJmsSoapServerURL( product, name );
                addHttpSoapServerURL( product, name, defaultRealm );

                product.setNextSiblingChild( new Text( "\n\n  " ) );
                product.setNextSiblingChild( new Comment( "***************************************************************" ) );
                product.setNextSiblingChild( new Text( "\n  " ) );
                product.setNextSiblingChild( new Comment( "APPLICATION URLS" ) );
                product.setNextSiblingChild( new Text( "\n  " ) );
                product.setNextSiblingChild( new Comment( "***************************************************************" ) );

		// With a real product element, a wider gap separates the new block from following content;
		// with the anchor, a shorter gap is used and the anchor is removed so only the added nodes
		// remain.
		if ( !addedElement )
		{
                	product.setNextSiblingChild( new Text( "\n\n\n  " ) );
		}
		else
		{
                	product.setNextSiblingChild( new Text( "\n  " ) );
			
			//
			// remove the dummy element added above
			//
			root.removeElement( "dummy" );
		}
        }

	/**
	 * An existing hotDeploy value is overwritten, and the element is added when absent, so the
	 * result always reads "no".
	 */
	private static void turnOffHotDeploy( Element root )
	{
                Element hotDeployElement = root.getElement( "hotDeploy" );

		if ( hotDeployElement == null )
                	hotDeployElement = root.addElement( "hotDeploy" );

		hotDeployElement.setText( "no" );
	}

        private static void addWebServerURL( Element product, String name, Element defaultRealm )
        {
                Element webServer = new Element( "webServer" );
                webServer.addText( "\n    " );
                webServer.setText( "url", "http://localhost:8004/" + name );
                webServer.addText( "\n  " );

                // The authMethod element is built only to serialise it into a comment, so basic
                // authentication appears in the file as a disabled option.
                Element authMethod = new Element( "authMethod" );
                authMethod.setText( "basic" );

                webServer.addText( "  " );
                webServer.addComment( authMethod.toString() );
                webServer.addText( "\n  " );

                // A realm hint is added only when config.xml already has a defaultRealm, whose
                // text is copied into the commented realm element.
                if ( defaultRealm != null )
                {
                        Element realm = new Element( "realm" );
                        realm.setText( defaultRealm.getString() );

                        webServer.addText( "  " );
                        webServer.addComment( realm.toString() );
                        webServer.addText( "\n  " );
                }

                product.setNextSiblingChild( webServer );
                product.setNextSiblingChild( new Text( "\n  " ) );
                product.setNextSiblingChild( new Comment( "web server" ) );
                product.setNextSiblingChild( new Text( "\n\n  " ) );
        }

        private static void addHttpSoapServerURL( Element product, String name, Element defaultRealm )
        {
                Element httpSoapServer = new Element( "httpSoapServer" );
                httpSoapServer.addText( "\n    " );
                httpSoapServer.setText( "url", "http://localhost:8004/" + name + "/services" );
                httpSoapServer.addText( "\n    " );
                httpSoapServer.setText( "registryPath", "/" );
                httpSoapServer.addText( "\n  " );

                Element authMethod = new Element( "authMethod" );
                authMethod.setText( "basic" );

                httpSoapServer.addText( "  " );
                httpSoapServer.addComment( authMethod.toString() );
                httpSoapServer.addText( "\n  " );

                if ( defaultRealm != null )
                {
                        Element realm = new Element( "realm" );
                        realm.setText( defaultRealm.getString() );

                        httpSoapServer.addText( "  " );
                        httpSoapServer.addComment( realm.toString() );
                        httpSoapServer.addText( "\n  " );
                }

                product.setNextSiblingChild( httpSoapServer );
                product.setNextSiblingChild( new Text( "\n  " ) );
                product.setNextSiblingChild( new Comment( "http/soap server" ) );
        }

        private static void addJmsSoapServerURL( Element product, String name )
        {
                String msgString = "jms/soap server";
                String msgUrl = "\n  <jmsSoapServer>\n    <url>jms:///" + name;
                msgUrl += "</url>\n    <registryPath>/</registryPath>\n  </jmsSoapServer>\n  ";

                product.setNextSiblingChild( new Comment( msgUrl ) );
                product.setNextSiblingChild( new Text( "\n  " ) );
                product.setNextSiblingChild( new Comment( msgString ) );
                product.setNextSiblingChild( new Text( "\n  \n  " ) );
        }
}
