/*
 * Watches an application directory for ".xml" service descriptors and reports them to the
 * Application. When the file loader cannot hot-deploy, it loads the existing descriptors once,
 * recursing through subdirectories. Otherwise it registers itself with a MonitoredRoot filtered to
 * ".xml", which calls back on additions, removals and modifications. Added files are read and
 * parsed into a Document here; removed and modified files go to the Application as plain File
 * objects.
 */
package electric.application.service;

import electric.application.Application;
import electric.util.directory.ExtensionFilter;
import electric.util.directory.IFileEventListener;
import electric.util.directory.MonitoredRoot;
import electric.util.io.Streams;
import electric.util.loader.FileEntry;
import electric.util.loader.IFileLoader;
import electric.util.log.Log;
import electric.xml.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ServiceMonitor implements IFileEventListener
{
  private static long ERROR_EVENT = Log.getCode("ERROR");
  private Application application;
  private MonitoredRoot root;
  
  public ServiceMonitor( Application application, String applicationDir )
  {
    this.application = application;
    
    if ( !application.getFileLoader().isFileSourceHotDeployable() )
    {
  	  addServices( applicationDir, application.getFileLoader() );
  	  // Returning here leaves root null, so cycle and stop do nothing afterwards.
  	  return;
    }
    
    //--- file source supports hot deploying
    
    ExtensionFilter filter = new ExtensionFilter( new String[]{ ".xml" });
    root = new MonitoredRoot( new File( applicationDir ), true, false, filter );
    root.addEventListener( this );
    root.cycle();
    
    if ( Application.isHotDeployOn() )
    {
      root.start();
    }
  }
  
  /**
   * does one cycle of checking for service descriptors
   * 
   */
  public void cycle()
  {
	if ( root != null && Application.isHotDeployOn() )
	{
      root.cycle();
	}
  }

  public void filesAdded( File[] files )
  {
    for ( int i=0; i<files.length; i++ )
    {
      try
      {
        // The stream comes first and the path second here; a file that cannot be opened is skipped
        // silently.
        addService( new FileInputStream( files[ i ] ), files[ i ].getAbsolutePath() );
      } catch( FileNotFoundException e )
      {
        //--- skip files that cannot be opened
      }
    }
  }

  public void filesRemoved( File[] files )
  {
    for ( int i=0; i<files.length; i++ )
    {
      application.serviceDescriptorRemoved( files[ i ] );
    }
  }

  public void filesModified( File[] files )
  {
    for ( int i=0; i<files.length; i++ )
    {
      application.serviceDescriptorModified( files[ i ] );
    }
  }
  
  /**
   * load service descriptors off specified path
   */
  private void addServices( String dir, IFileLoader fileLoader )
  {
    FileEntry[] entrys = null;
    try
    {
      entrys = fileLoader.listEntries( dir );
    } catch ( Exception e )
    {
      if ( Log.isLogging( ERROR_EVENT ) )
      {
        Log.log( ERROR_EVENT, "unable to obtain a list of available service descriptors due to exception", e );
      }
      return;
    }
    
  	try
  	{
		// An exception from any entry, such as failing to open its stream, ends the scan of this
		// directory and is printed to standard error rather than logged; failures inside
		// addService are logged there and do not end the loop.
		for ( int i=0; i<entrys.length; i++ )
		{
			if ( entrys[ i ].isDirectory() )
			{
				//--- recurse
				addServices( entrys[ i ].getAbsolutePath(), fileLoader );
			} else if ( entrys[ i ].getName().toLowerCase().endsWith( ".xml" ) )
			{
				//--- add service
				addService( entrys[ i ].getStream(), entrys[ i ].getAbsolutePath() );
			}
		}
  	} catch ( Exception e )
  	{
		e.printStackTrace();
	}
  }
  
  private void addService( InputStream is, String path )
  {
    try
    {
      // Read and XML parse failures are both logged below and go no further.
      byte[] data = Streams.readFully( is );
      application.serviceDescriptorAdded( new Document( data ), path );
    } catch ( Exception e )
    {
      if ( Log.isLogging( ERROR_EVENT ) )
      {
        Log.log( ERROR_EVENT, "unable to add service due to exception", e );
      }
    }
  }

  /**
   * stops listening for changes to service files
   */
  public void stop()
  {
    if ( root == null )
    {
      return;
    }
    
    root.removeAllListeners();
    root.stop();
  }
}
