package electric.util.io;

import electric.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * A class containing utilities to help with reading and writing files.
 */

public final class FileUtil
{
	/**
	 * Log category for directory creation and copy messages.
	 */
	private final static long FILE_EVENT = Log.getCode( "FILE" );

	//////////////////////////////////////////////////////////////////////////////////

	public static FilenameFilter DIRECTORIES_ONLY = new FilenameFilter()
	{
		public boolean accept( File dir, String name )
		{
			return new File( dir, name ).isDirectory();
		}
	};

	//////////////////////////////////////////////////////////////////////////////////

	public static FilenameFilter ANY_FILE = new FilenameFilter()
	{
		public boolean accept( File dir, String name )
		{
			return true;
		}
	};

	//////////////////////////////////////////////////////////////////////////////////

	public static void saveFile( String baseDirectory, String directory, String code, String name )
		throws IOException
	{
		// Only the base directory is created; the name is plain concatenation, so separators must
		// already be in the parts.
		if ( !baseDirectory.equals( "" ) )
			new File( baseDirectory ).mkdirs();

		File file = new File( baseDirectory + directory + name );
		System.out.println("write file " + file );

		if ( file.exists() )
			file.delete();

		FileOutputStream fileOutputStream = new FileOutputStream( file );
		// Uses the platform default charset.
		fileOutputStream.write( code.getBytes() );
		fileOutputStream.close();
	}

	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns a file URL for the file, with '/' separators and a trailing '/'
	 * for directories.
	 *
	 * @param directory the directory to create a URL from
	 * @return a URL
	 */

	public static URL getURL( File directory )
		throws MalformedURLException
	{
		String path = directory.getAbsolutePath();

		if ( File.separatorChar != '/' )
			path = path.replace( File.separatorChar, '/' );

		// Windows paths such as "C:/x" become "/C:/x", as the file URL form requires.
		if ( !path.startsWith( "/" ) )
			path = "/" + path;

		if ( !path.endsWith( "/" ) && directory.isDirectory() )
			path = path + "/";

		return new URL( "file", "", path );
	}

	//////////////////////////////////////////////////////////////////////////////

	/**
	 * List files in directory. Does not include files found in sub directories.
	 *
	 * @param directory
	 * @return the contents of a directory
	 */

	public static File[] listFiles( File directory )
	{
		return listFiles( directory, false, null );
	}

	//////////////////////////////////////////////////////////////////////////////

	/**
	 * List files in directory. Does not include files found in sub directories.
	 *
	 * @param directory
	 * @return the contents of a directory
	 */

	public static File[] listFiles( File directory, FilenameFilter filter )
	{
		return listFiles( directory, false, filter );
	}

	//////////////////////////////////////////////////////////////////////////////

	/**
	 * List files in directory.
	 *
	 * @param directory
	 * @return the contents of a directory
	 */

	public static File[] listFiles( File directory, boolean recurse, FilenameFilter filter )
	{
		String[] filenames = null;

		if ( filter != null )
			filenames = directory.list( filter );
		else
			filenames = directory.list();

		// A null listing (not a directory, or an I/O error) gives an empty array.
		if ( filenames == null )
			return new File[ 0 ];

		int length = filenames.length;
		Vector files = new Vector( length, 20 );

		for ( int i = 0; i < length; i++ )
		{
			File file = new File( directory.getPath(), filenames[ i ] );

			// Each subdirectory's contents are listed before the subdirectory itself, which lets
			// delete passes empty the children first.
			if ( recurse && file.isDirectory() )
			{
				File[] subStrings = listFiles( file, recurse, filter );

				for ( int j = 0; j < subStrings.length; j++ )
					files.addElement( subStrings[ j ] );
			}

			files.addElement( file );
		}

		File[] array = new File[ files.size() ];
		files.copyInto( array );

		return array;
	}

	///////////////////////////////////////////////////////////////////////////////

	/**
		Recursively deletes an entire directory structure.
	*/

	public static void delete( File file )
	{
		if ( file.isDirectory() )
		{
			File[] files = listFiles( file );

			for ( int i = 0; i < files.length; i++ )
				delete( files[ i ] );
		}

		file.delete();
	}

	///////////////////////////////////////////////////////////////////////////////

	public static boolean delete( File directory, boolean all )
	{
		return delete( directory, all, ANY_FILE );
	}

	///////////////////////////////////////////////////////////////////////////////

	/**
		Deletes files from a directory. Files accepted by the filter are deleted,
		as are empty sub directories.

		@param directory	the directory whose contents are to be deleted
		@param all		if true, the contents of all sub directories will be deleted
		@param filter	selects the files to delete
	*/

	public static boolean delete( File directory, boolean all, FilenameFilter filter )
	{
		boolean failed = false;

		if ( !directory.isDirectory() )
			throw new IllegalArgumentException( "directory argument must represent a file directory, not a plain file" );

		File[] contents = FileUtil.listFiles( directory, false, null );
		for ( int i = 0; i < contents.length; i++ )
		{
			if ( all && contents[ i ].isDirectory() )
			{
				// remove everything in that directory
				if ( !FileUtil.delete( contents[ i ], true, filter ) )
					failed = true;
			}

			// The filter is given the top directory, which is each entry's own parent. A directory
			// also goes when it is already empty.
			if ( filter.accept( directory, contents[ i ].getName() ) ||
				( contents[ i ].isDirectory() && contents[ i ].listFiles().length == 0 ) )
			{
				if ( !contents[ i ].delete() )
					failed = true;
			}
		}

		// Returns true when some deletion failed, not when all succeeded.
		return failed;
	}

	///////////////////////////////////////////////////////////////////////////////

	/**
		Copies a complete file directory hierarchy from one place to another.

		@param	source		the source file
		@param  target		the target file

		@exception IOException	thrown when there is a problem writing to the target
	*/

	public static void copyFiles( File source, File target )
		throws IOException
	{
		// does the target directory exist
		if( !target.exists() )
		{
			if ( Log.isLogging( FILE_EVENT ) )
				Log.log( FILE_EVENT, "creating directory structure for " + target.getAbsolutePath() );

			target.mkdirs();
		}
		else if( !target.isDirectory() )
		{
			throw new IllegalArgumentException( "target directory must point to a directory" );
		}

		if( !source.exists() )
			throw new IllegalArgumentException( "source directory cannot be found" );

		if( !source.isDirectory() )
			throw new IllegalArgumentException( "source directory must point to a directory" );

		// The target path is the source path minus the source prefix, e.g. source /a with file
		// /a/b/c gives target/b/c.
		int sourceStringLength = source.getAbsolutePath().length();

		File[] files = FileUtil.listFiles( source, true, null );

		for( int i = 0; i < files.length; i++ )
		{
			File targetFile = new File( target, files[ i ].getAbsolutePath().substring( sourceStringLength ) );

			if( files[ i ].isDirectory() )
			{
				targetFile.mkdirs();
			}
			else
			{
				File targetDirectory = new File( targetFile.getParent() );
				targetDirectory.mkdirs();

				try
				{
					if ( Log.isLogging( FILE_EVENT ) )
						Log.log( FILE_EVENT, "copying " + files[i].getAbsolutePath() );

					FileInputStream fis = new FileInputStream( files[ i ] );
					FileOutputStream fos = new FileOutputStream( targetFile.getAbsolutePath() );

					// The copy length is cast to int, so files over 2 GB are truncated.
					Streams.copy( fis, fos, (int) (files[ i ].length()), 1024 * 10 );
					fis.close();
					fos.close();
				}
				catch( FileNotFoundException e )
				{
					// A file that cannot be opened is reported and skipped; the copy goes on.
					e.printStackTrace();
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////

	public static boolean isDirectory( String directory )
	{
		try
		{
			return new File( directory ).isDirectory();
		}
		catch ( SecurityException e )
		{
			return false;
		}
	}

}
