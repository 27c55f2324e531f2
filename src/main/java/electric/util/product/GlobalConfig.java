/*
 * Sets up the platform-wide logging from the root of a parsed config.xml and is run by
 * Product.startup before the product's own configurator. configure first copies the system
 * properties named in systemProps into the application context, then configureLogging reads
 * "electric.logging" from that context. If the property is set, it decides which log events start;
 * otherwise the <log> elements do. Finally, when the default logger is a WriterLogger, the
 * date/time, thread-name and log-file options from the same root element are applied to it.
 */
package electric.util.product;

import electric.util.Context;
import electric.util.ContextUtil;
import electric.util.log.ILogger;
import electric.util.log.Log;
import electric.util.log.WriterLogger;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * @exclude
 */
public final class GlobalConfig
	implements IProductConfig
{
	/**
	 * Used only to report a failure to open the file named by logToFile.
	 */
	private static final long ERROR_EVENT = Log.getCode( "ERROR" );

    //
    // ProductInfo
    //

	protected static final String PRODUCTNAME = "Global Config";

    private static final int PRODUCTID = 0;
    private static final int MAJOR_VERSION = 0;
    private static final int MINOR_VERSION = 0;
    private static final int PATCH_VERSION = 0;

    /**
     * Returned by getProductInfo; every version part is zero and the id is zero.
     */
    private static final ProductInfo
        PRODUCTINFO = new ProductInfo( PRODUCTNAME, PRODUCTID, MAJOR_VERSION, MINOR_VERSION, PATCH_VERSION );




	public void configure( Document configDoc, String configFileURL, boolean test )
		throws Throwable
	{
		Element config = configDoc.getRoot();
		// Must run before configureLogging, which reads "electric.logging" from the application
		// context, the same name listed in systemProps.
		ContextUtil.copySystemProperties( systemProps, Context.application() );
	
		//configure logging
		configureLogging( config );
	}	
	
	public ProductInfo getProductInfo()
	{
		return PRODUCTINFO;
	}

	public String getExtraDescription()
	{
		return null;
	}

	private void configureLogging( Element config )
	{
		ILogger defaultLogger = Log.getLogger( "default" );
		
		// The property replaces the <log> elements entirely: when it is set, no <log> element is
		// read.
		String property = Context.application().getStringProperty( "electric.logging" );
		if( property != null )
		{
			// Commas, spaces and tabs all separate names, so "ERROR, COMMENT\tSTARTUP" starts
			// three events.
			StringTokenizer st = new StringTokenizer( property, ", \t" );
			while( st.hasMoreTokens() )
			{
				Log.startLogging( st.nextToken() );	
			}
		}
		else
		{
			//start logging events defined in the config.xml file
			Elements elements = config.getElements( "log" );
			while( elements.hasMoreElements() )
			{	
				Element el = elements.next();
				Log.startLogging( el.getString() );
			}
		}

		//configure the default logger
		if( defaultLogger instanceof WriterLogger )
		{
			// Stays false unless the logDateTime element is present and reads as true.
			boolean logDateTime = false;
			if( config.hasElement( "logDateTime") )
			{
				logDateTime = config.getBoolean( "logDateTime" );
			}
			if( logDateTime )
			{
				String logDateTimeFormat = config.getString( "logDateTimeFormat" );
				( (WriterLogger)defaultLogger ).logDateTime( logDateTimeFormat );
			}
					
			boolean logThreadNames = false;
			if( config.hasElement( "logThreadName") )
			{
				logThreadNames = config.getBoolean( "logThreadName");
			}
			if( logThreadNames )
			{
				( (WriterLogger)defaultLogger ).logThreadName( true );
			}

			// FileWriter opens the named file for writing from the start, so an existing file's
			// content is replaced.
			if( config.hasElement( "logToFile") )
			{
				String fileName = config.getString( "logToFile" );
				try
				{
					FileWriter writer = new FileWriter( fileName );
					( (WriterLogger)defaultLogger ).setWriter( writer );
				}
				catch( IOException e )
				{
					// On failure the logger keeps its current writer, and the failure is reported
					// only if ERROR events are being logged.
					if( Log.isLogging( ERROR_EVENT ) )
					Log.log( ERROR_EVENT, "unable to redirect logging to a file "+e.toString() );
				}
			}
		}

	}	
		
	/**
	 * Keep mapping of XML format properties to properties for Global Config parameters.
	 * First entry of pair is XML format and second is Properties format.
	 */
	private static final String systemProps[][] =
	{
		{ "electric.logging", "electric.logging" }
	};
};
