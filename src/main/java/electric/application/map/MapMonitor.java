/*
 * Watches an application directory for ".map" files and hands each parsed file to the Application
 * as a mapping. When the application's file loader cannot hot-deploy, the constructor reads the
 * existing ".map" entries once and keeps no monitoring state, so root stays null and cycle and
 * stop do nothing. Otherwise a MonitoredRoot filtered to ".map" reports changes through the three
 * listener callbacks. Additions are read and parsed here, while removals and modifications go
 * straight to the Application as File objects.
 */
package electric.application.map;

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
import java.io.IOException;
import java.io.InputStream;

public class MapMonitor implements IFileEventListener
{
  private static long ERROR_EVENT = Log.getCode("ERROR");
  private static long MAPPING_EVENT = Log.getCode("MAPPING");
  
  private Application application;
  private MonitoredRoot root;
  
  public MapMonitor( Application application, String applicationDir )
  {
    this.application = application;
	IFileLoader fileLoader = application.getFileLoader();
    
	if ( !fileLoader.isFileSourceHotDeployable() )
	{
		addMapFiles( applicationDir, fileLoader );
	}
    else
    {
      ExtensionFilter filter = new ExtensionFilter( new String[]{ ".map" });
      root = new MonitoredRoot( new File( applicationDir ), true, false, filter );
      root.addEventListener( this );
      // The first cycle runs during construction whatever the hot-deploy setting is; background
      // monitoring through start is added only when hot deploy is on.
      root.cycle();
      
      if ( Application.isHotDeployOn() )
      {
        root.start();
      }
    }
  }
  
  /**
   * does one cycle of checking for map files
   * 
   */
  public void cycle()
  {
	// A manual check that does nothing when hot deploy is off, even if a root exists, and nothing
	// in the one-time load mode.
	if ( root != null && Application.isHotDeployOn() )
	{
      root.cycle();
	}
  }
  
  /* (non-Javadoc)
   * @see electric.util.directory.IFileEventListener#filesAdded(java.io.File[])
   */
  public void filesAdded( File[] files )
  {
    for ( int i=0; i<files.length; i++ )
    {
      try
      {
        // The stream opened here goes to addMapping with the absolute path as the mapping's name;
        // a file that cannot be opened when this runs is skipped without logging.
        addMapping( files[ i ].getAbsolutePath(), new FileInputStream( files[ i ] ) );
      } catch ( FileNotFoundException e )
      {
        //--- skip files that cannot be opened
      }
    }
  }

  /* (non-Javadoc)
   * @see electric.util.directory.IFileEventListener#filesRemoved(java.io.File[])
   */
  public void filesRemoved( File[] files )
  {
    for ( int i=0; i<files.length; i++ )
    {
      application.mapFileRemoved( files[ i ] );
    }
  }

  /**
   * notify application that map file has changed
   */
  public void filesModified( File[] files )
  {
    for ( int i=0; i<files.length; i++ )
    {
      application.mapFileModified( files[ i ] );
    }
  }
  
  /**
   * stops listening for changes to map files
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
  
  /**
   * load mapping files off specified path
   */
  private void addMapFiles( String dir, IFileLoader fileLoader )
  {
    FileEntry[] entrys = null;
    try
    {
    	entrys = fileLoader.listEntries( dir );
    } catch ( IOException e )
    {
    	if ( Log.isLogging( ERROR_EVENT ) )
    	{
			Log.log( ERROR_EVENT, "unable to obtain list of map files due to exception", e );
    	}
    	return;
    }
    
    for ( int i=0; i<entrys.length; i++ )
    {
    	// The suffix test is case-sensitive, so a name ending in ".MAP" is skipped; no recursion
    	// into subdirectories is done here.
    	if ( entrys[ i ].getName().endsWith( ".map" ) )
    	{
			//--- add mapping
			    	  
			if ( Log.isLogging( MAPPING_EVENT ) )
			{
				Log.log( MAPPING_EVENT, "read mappings from path " + entrys[ i ].getAbsolutePath() );
			}
			
			addMapping( entrys[ i ].getAbsolutePath(), entrys[ i ].getStream() );
    	}
    }
  }
  
  private void addMapping( String path, InputStream file )
  {
    try
    {
      // Any failure, from reading or from XML parsing, is caught below and logged, so one bad map
      // file does not stop the others being loaded.
      byte[] data = Streams.readFully( file );
      
      Document descriptor = new Document( data );
      application.mapFileAdded( path, descriptor );
    } catch ( Exception e )
    {
      if ( Log.isLogging( ERROR_EVENT ) )
      {
        Log.log( ERROR_EVENT, "unable to add mapping due to exception", e );
      }
    }
  }  
}
