package electric.application;

import electric.application.deployment.DeploymentException;
import electric.application.service.ServiceDescriptor;
import electric.application.service.ServiceLauncher;
import electric.directory.DirectoryException;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.io.FileUtil;
import electric.util.mime.MIMEData;
import electric.util.path.Paths;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The file side of deploying into an application: jars go to WEB-INF/lib, service descriptors to
 * WEB-INF/services/<path>.xml and servlets into WEB-INF/web.xml, where the application's monitors
 * pick them up. No monitor watches a transient application (the anonymous one), so its helper
 * also publishes and unpublishes the services itself.
 */
public class ApplicationHelper
{
	private String appName;
	private boolean transientMode;
	private File lib;
	private File services;
	private File webXml;

	public ApplicationHelper( String appRootPath, String appName, boolean transientMode )
	{
		// The jars, descriptors and web.xml all live under the WEB-INF of appRootPath.
		String webInf = Paths.getWebInfPath( appRootPath );
		this.appName = appName;
		this.transientMode = transientMode;
		lib = new File( webInf, "lib" );
		services = new File( webInf, "services" );
		webXml = new File( webInf, "web.xml" );
	}

	/*-- Jars ----------------------------------------------------*/

	public void addJar( MIMEData data, String jarName )
		throws DeploymentException
	{
		File file = new File( lib, jarName );

		try
		{
			// The lib directory is created on the first jar. If creation fails, the error surfaces
			// as the IOException from FileOutputStream.
			lib.mkdirs();
			// A jar of the same name is overwritten.
			FileOutputStream out = new FileOutputStream( file );

			try
			{
				out.write( data.getBytes() );
			}
			finally
			{
				// Closing in finally releases the file even when the write fails.
				out.close();
			}
		}
		catch( IOException e )
		{
			throw fail( "unable to write jar " + file, e );
		}
	}

	public boolean removeJar( String jarName )
	{
		// False when the jar was missing or could not be deleted.
		return new File( lib, jarName ).delete();
	}

	/*-- Services ------------------------------------------------*/

	public void addService( String name, ServiceDescriptor descriptor )
		throws DeploymentException
	{
		addService( name, descriptor.getDocument() );
	}

	public void addService( MIMEData data, String name )
		throws DeploymentException
	{
		try
		{
			// Read and parse failures are reported with different messages.
			addService( name, new Document( data.getBytes() ) );
		}
		catch( IOException e )
		{
			throw fail( "unable to read service descriptor " + name, e );
		}
		catch( ParseException e )
		{
			throw fail( "unable to parse service descriptor " + name, e );
		}
	}

	private void addService( String name, Document descriptor )
		throws DeploymentException
	{
		try
		{
			// Stored under getPath(name), so "foo" and "foo.xml" name the same file.
			ServiceDescriptor.save( services.getPath(), descriptor, getPath( name ) );
		}
		catch( IOException e )
		{
			throw fail( "unable to write service descriptor " + name, e );
		}

		// The file is written before publishing. A failed write therefore leaves the registry
		// untouched.
		publish( name, descriptor );
	}

	public boolean removeService( String name )
		throws DeploymentException
	{
		// The service is unpublished even when no descriptor file existed.
		boolean removed = getFile( name ).delete();
		publish( name, null );
		return removed;
	}

	public void enableService( String name )
		throws DeploymentException
	{
		setPublish( name, true );
	}

	public void disableService( String name )
		throws DeploymentException
	{
		setPublish( name, false );
	}

	/**
	 * Rewrites the publish element of the service's descriptor file.
	 */
	private void setPublish( String name, boolean publish )
		throws DeploymentException
	{
		File file = getFile( name );

		try
		{
			Document descriptor = new Document( file );
			// The publish element's text becomes "true" or "false".
			descriptor.getRoot().setText( "publish", String.valueOf( publish ) );
			descriptor.write( file );
			// Republishing with the edited descriptor makes a transient application follow the new
			// flag.
			publish( name, descriptor );
		}
		catch( Exception e )
		{
			// A missing or unparsable descriptor file also ends up here.
			throw fail( "unable to " + (publish ? "enable" : "disable") + " service " + name, e );
		}
	}

	/**
	 * In transient mode, unpublishes the service and publishes the descriptor again, if any.
	 */
	private void publish( String name, Document descriptor )
		throws DeploymentException
	{
		if( !transientMode )
			return;

		String path = getPath( name );

		// Any existing entry is removed first, so publishing replaces it, and a null descriptor
		// only unpublishes.
		if( isPublished( path ) )
		{
			try
			{
				Registry.unpublish( path );
			}
			catch( RegistryException e )
			{
				throw fail( "unable to unpublish service " + path, e );
			}
		}

		if( descriptor != null )
			ServiceLauncher.publish( descriptor, path );
	}

	/**
	 * Registry.get throws when a directory on the path does not exist; nothing is published there.
	 */
	private static boolean isPublished( String path )
	{
		try
		{
			return Registry.get( path ) != null;
		}
		catch( RegistryException e )
		{
			return false;
		}
	}

	/*-- Servlets ------------------------------------------------*/

	/**
	 * Adds a servlet and its mapping to web.xml (creating it if needed), replacing any servlet of
	 * that name. Both go in front of the first servlet-mapping, keeping web.xml's element order.
	 */
	public void addServlet( String name, String className, String urlPattern )
		throws DeploymentException
	{
		try
		{
			// A missing web.xml starts as an empty document with a web-app root.
			Document document = webXml.exists() ? new Document( webXml ) : new Document();
			Element root = document.getRoot() != null ? document.getRoot() : document.addElement( "web-app" );
			// Re-adding a name replaces the old servlet and its mapping.
			removeServlet( root, name );

			Element servlet = new Element( "servlet" );
			servlet.setText( "servlet-name", name );
			servlet.setText( "servlet-class", className );
			root.insertBefore( servlet, root.getElement( "servlet-mapping" ) );

			Element mapping = new Element( "servlet-mapping" );
			mapping.setText( "servlet-name", name );
			mapping.setText( "url-pattern", urlPattern );
			// The first servlet-mapping is looked up again after the servlet is inserted. The
			// result is new servlet, new mapping, then the older mappings.
			root.insertBefore( mapping, root.getElement( "servlet-mapping" ) );

			document.write( webXml );
		}
		catch( Exception e )
		{
			throw fail( "unable to add servlet " + name + " to " + webXml, e );
		}
	}

	public boolean removeServlet( String name )
		throws DeploymentException
	{
		// Without a web.xml nothing is removed and no file is created.
		if( !webXml.exists() )
			return false;

		try
		{
			Document document = new Document( webXml );
			// web.xml is rewritten only when something was removed.
			if( !removeServlet( document.getRoot(), name ) )
				return false;

			document.write( webXml );
			return true;
		}
		catch( Exception e )
		{
			throw fail( "unable to remove servlet " + name + " from " + webXml, e );
		}
	}

	/**
	 * Removes the servlet and servlet-mapping elements of that servlet name.
	 */
	private static boolean removeServlet( Element root, String name )
	{
		boolean removed = false;

		for( Elements elements = root.getElements(); elements.hasMoreElements(); )
		{
			Element element = elements.next();
			String tag = element.getName();

			// Matches both servlet and servlet-mapping elements by their trimmed servlet-name.
			if( (tag.equals( "servlet" ) || tag.equals( "servlet-mapping" )) && name.equals( element.getTrimTextString( "servlet-name" ) ) )
				removed |= element.remove();
		}

		return removed;
	}

	/*-- Queries -------------------------------------------------*/

	/**
	 * Returns the publish paths of the descriptor files, e.g. "foo/bar" for
	 * WEB-INF/services/foo/bar.xml.
	 */
	public String[] getEndpoints()
	{
		File[] files = FileUtil.listFiles( services, true, null );
		String[] endpoints = new String[ 0 ];
		int start = services.getPath().length() + 1;

		for( int i=0; i<files.length; i++ )
		{
			String file = files[ i ].getPath();

			// The suffix check ignores case, and directories whose names end in .xml are skipped.
			if( file.toLowerCase().endsWith( ".xml" ) && files[ i ].isFile() )
				endpoints = (String[]) ArrayUtil.addElement( endpoints, Strings.fromFilename( getPath( file.substring( start ) ) ).replace( File.separatorChar, '/' ) );
		}

		return endpoints;
	}

	public ServiceDescriptor[] getServiceDescriptors()
		throws RegistryException, DirectoryException
	{
		String[] endpoints = getEndpoints();
		ServiceDescriptor[] descriptors = new ServiceDescriptor[ endpoints.length ];

		for( int i=0; i<endpoints.length; i++ )
			descriptors[ i ] = getServiceDescriptor( endpoints[ i ] );

		return descriptors;
	}

	/**
	 * Reads the descriptor file of the publish path; null if there is none.
	 */
	public ServiceDescriptor getServiceDescriptor( String endpoint )
		throws RegistryException
	{
		File file = getFile( endpoint );

		try
		{
			return file.isFile() ? new ServiceDescriptor( file ) : null;
		}
		catch( ParseException e )
		{
			throw new RegistryException( e );
		}
	}

	/*-- Private Methods -----------------------------------------*/

	/**
	 * the publish path of a service name: the name without a .xml suffix
	 */
	private static String getPath( String name )
	{
		// The suffix test ignores case, so "Foo.XML" gives "Foo".
		return name.toLowerCase().endsWith( ".xml" ) ? name.substring( 0, name.length() - 4 ) : name;
	}

	private File getFile( String name )
	{
		return new File( services, getPath( name ) + ".xml" );
	}

	private DeploymentException fail( String message, Exception e )
	{
		// The cause appears only as text in the message and is not chained.
		return new DeploymentException( appName + ": " + message + " (" + e + ")" );
	}
}
