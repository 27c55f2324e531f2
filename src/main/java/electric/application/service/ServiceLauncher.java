/*
 * Starts web services straight from descriptor files on disk, with no Application and no state
 * tracking. startServices lists a directory tree, startService turns each ".xml" file into a
 * publish path relative to the root, and publish parses the descriptor, runs its initializers with
 * a null class loader and publishes the resulting IService in the Registry. Every failure is
 * logged and swallowed, so one bad descriptor does not stop the rest.
 */
package electric.application.service;

import electric.registry.Registry;
import electric.service.INeedInstantiator;
import electric.service.IService;
import electric.util.io.FileUtil;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;

public class ServiceLauncher
{
  private static final long DEPLOY_EVENT = Log.getCode("DEPLOYMENT");
  private static final long ERROR_EVENT = Log.getCode("ERROR");
  
  /**
   * starts all service descriptors in dir 
   */
  public static void startServices( String dir )
  {
    File root = new File( dir );
      
	if ( !root.exists() )
	{
	  return;
	}
    
    File[] files = FileUtil.listFiles( root, true, null );
        
    for ( int i=0; i<files.length; i++ )
    {
      startService( root, files[ i ] );
    }
  }
  
  /**
   * starts the supplied service descriptor file
   */
  public static void startService( File root, File descriptor )
  {
	// Directories and files whose name does not end in ".xml", in any letter case, are ignored.
	if ( descriptor.isDirectory() || !descriptor.getName().toLowerCase().endsWith( ".xml" ) )
	{
	  return;
	}
	
	//--- compute publish path
	int rootLength = root.getAbsolutePath().length();
	String absolute = descriptor.getAbsolutePath();
	String segment = absolute.substring( rootLength );
	// Example: root "/srv/ws" and descriptor "/srv/ws/orders/Order.xml" give segment
	// "/orders/Order.xml" and path "/orders/Order", dropping the four characters of the extension.
	String path = segment.substring( 0, segment.length() - 4 );
	
	try
	{
	  byte[] data = Streams.readFully( descriptor );
	  
	  publish( new Document( data ), path );
	} catch ( ParseException e )
	{
      if ( Log.isLogging( ERROR_EVENT ) )
	  {
        Log.log( ERROR_EVENT, "unable to parse service descriptor from " + descriptor.getAbsolutePath(), e );
	  }
	} catch ( IOException e )
	{
      if ( Log.isLogging( ERROR_EVENT ) )
	  {
        Log.log( ERROR_EVENT, "unable to read service descriptor file " + descriptor.getAbsolutePath(), e );
	  }
	}
  }
  
  /**
   * publishes the specified descriptor on the supplied path
   */
  public static void publish( Document descriptor, String publishPath )
  {
	try
	{
      ServiceDescriptor serviceDescriptor = new ServiceDescriptor( descriptor );
	  
	  //--- is service enabled for publishing
	  if ( !serviceDescriptor.publish )
	  {
        if ( Log.isLogging( DEPLOY_EVENT ) )
        {
        	Log.log( DEPLOY_EVENT, "web service disabled. publish path '" + publishPath + "'" );
        }

		return;
	  }
	  
      // Initializing explicitly with a null loader sets the descriptor's flag, so the later
      // getObject and getContext calls reuse the same object and context instead of running the
      // initializers again.
      serviceDescriptor.setServiceEnvironment( null );

      if ( Log.isLogging( DEPLOY_EVENT ) )
      {
      	Log.log( DEPLOY_EVENT, "publishing web service on path '" + publishPath + "'" );
      }

	  IService service = Registry.getServiceFactory().newService( serviceDescriptor.getObject() );
	
      if ( service instanceof INeedInstantiator )
	  {
        ((INeedInstantiator)service).setInstantiator( serviceDescriptor.instantiator );
      }

	  Registry.publish( publishPath, service, serviceDescriptor.getContext() );
	} catch ( Throwable t )
	{
      if ( Log.isLogging( ERROR_EVENT ) )
      {
        Log.log( ERROR_EVENT, "unable to publish service for the publish path " + publishPath, t );
      }
	}	
  }
}
