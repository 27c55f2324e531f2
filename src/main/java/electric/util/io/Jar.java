/*
 * Zip-format archive helpers: replacing one entry in a jar by rewriting it through a temporary
 * file, packing a directory tree into a new archive, and extracting an archive stream into a
 * directory. saveFile copies every other entry into the temporary archive, appends the new one,
 * finishes it and only then moves it over the old file. Extraction checks each entry's canonical
 * target against the destination before creating anything.
 */
package electric.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class Jar
{
	private static final String PREFIX = "MAP";
	private static final String SUFFIX = "TMP";
	private static final String TMP_FILENAME = PREFIX + "." + SUFFIX;
	
	///////////////////////////////////////////////////////////////////////////
	
	public static void saveFile( String jarfile, String filepath, String code )
		throws IOException
	{
		// makes sure the zip streams are closed at the end
		FileOutputStream tmpFileOut = null;
		ZipInputStream zipIn = null;
		ZipOutputStream zipOut = null;
		
		try
		{
			final File file = new File( jarfile );
			// The temporary archive is a relative path, so it lands in the working directory and
			// is moved to jarfile at the end.
			final File tmpFile = new File( TMP_FILENAME );
		
			tmpFileOut = new FileOutputStream( tmpFile );
			zipOut = new ZipOutputStream( tmpFileOut );
			
			if ( file.exists() )		
			{
				FileInputStream fis = null;
				fis = new FileInputStream( file );
				zipIn = new ZipInputStream( fis );
				ZipEntry entry;
				
				while ( (entry = zipIn.getNextEntry()) != null ) 
				{
					// Skipping the entry with the same path means the new content replaces it
					// rather than adding a duplicate.
					if ( !entry.getName().equals( filepath ) )
					{
						byte[] bytes = readEntry( zipIn );
						writeEntry( zipOut, entry.getName(), bytes );
					}
				}
				
				zipIn.close();
				// Nulled after closing so the finally block does not close it again; zipOut is
				// handled the same way.
				zipIn = null;
				
				// delete the old jar file
				file.delete();
			} 
			
			byte[] bytes = code.getBytes();
			writeEntry( zipOut, filepath, bytes );
			
			System.out.println("jar file " + filepath + " to " + jarfile );
			
			// The archive must be finished before it is renamed or copied, since closing writes
			// the zip central directory.
			zipOut.close();
			zipOut = null;
			
			//check that the directory exists
			String pathName = jarfile.substring( 0, jarfile.length()-file.getName().length() );
			File fd = new File( pathName );
			if ( !fd.exists() )
				fd.mkdirs();
			
			// swap files, copying when the rename cannot move the file
			if ( !tmpFile.renameTo( file ) )
			{
				InputStream tmpIn = new FileInputStream( tmpFile );
				OutputStream jarOut = new FileOutputStream( file );
				Streams.copy( tmpIn, jarOut, (int) tmpFile.length(), 1024 * 10 );
				tmpIn.close();
				jarOut.close();
				tmpFile.delete();
			}
		}
		catch ( FileNotFoundException e )
		{
			throw new IOException( e.getMessage() );
		}
		finally
		{	
			if( zipIn != null)
				zipIn.close();
			
			if( zipOut != null )
				 zipOut.close();
		}
	}
		
	/////////////////////////////////////////////////////////////////////////////
	
	public static void jarDirectory( String source, String prefix, File dest )
		throws IOException
	{
		ZipOutputStream zos = new ZipOutputStream( new java.io.BufferedOutputStream( new FileOutputStream(dest) ) );
		jarDirectory( source, prefix, zos );
		zos.close();
	}
	
	/////////////////////////////////////////////////////////////////////////////

	// prefix is the leading part of each file path that is stripped to form the entry name
	
	private static void jarDirectory( String source, String prefix, ZipOutputStream zos )
		throws IOException
	{
	    File fd = new File( source );
  		if ( !fd.exists() )
  			throw new FileNotFoundException();
  	
	  	if ( !fd.isDirectory() )
	  		throw new IllegalArgumentException( source + " must be a directory" );

		// make sure the prefix ends in a separator by appending one at the end
		if( !prefix.endsWith( File.separator ) )
			prefix += File.separator;
		
		File[] files = FileUtil.listFiles( fd );
		ZipEntry zipEntry;
		
		// re-use calendar
		Calendar calendar = Calendar.getInstance( new SimpleTimeZone( 0, "GMT" ) );
		
		for ( int i = 0; i < files.length; i++ )
		{
			File file = files[ i ];
			String filename = file.getAbsolutePath();
			
			if ( file.isDirectory() )
			{
				// Subdirectories get no entries of their own; the recursion keeps the same prefix,
				// so nested paths stay relative to the top.
				jarDirectory( filename, prefix, zos );
				continue;
			}
			
			// strip the prefix from the front of the filename
			filename = filename.substring( prefix.length() );
			// On '/' systems, source and prefix "/tmp/build" make the prefix "/tmp/build/", so
			// file "/tmp/build/a/B.class" becomes entry "a/B.class"; the prefix must start every
			// file's absolute path.
			zipEntry = new ZipEntry( filename );
				
			calendar.setTime( new Date( file.lastModified() ) );
			// The round trip through the GMT calendar keeps the millisecond value, so the entry
			// time equals the file's last-modified time.
			zipEntry.setTime( calendar.getTime().getTime() );
			
			zos.putNextEntry( zipEntry );
			InputStream in = new FileInputStream( file );
			Streams.copy( in, zos, (int) file.length(), 1024 * 10 );
			in.close();
			zos.closeEntry();
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	
	public static void unjarFile( File destDir, ZipInputStream zis)
		throws IOException
	{
		ZipEntry zipEntry;
		destDir.mkdir();
		try
		{
			while( ( zipEntry = zis.getNextEntry() ) != null)
			{
				String name = zipEntry.getName();
				// Entry names are split on the last '/' or platform separator; a name without
				// either lies directly in destDir.
				int slash = Math.max( name.lastIndexOf( '/' ), name.lastIndexOf( File.separatorChar ) );
				String folder = slash < 0 ? "" : name.substring( 0, slash );
				String filename = name.substring( slash + 1 );
				File dir = new File( destDir, folder );
				File target = new File( dir, filename );
				// Checked before any directory or file is made: entry "../x/y" under destDir "/d"
				// resolves to "/x/y", which lacks the "/d/" prefix, so extraction stops.
				if ( !isInside( destDir, target ) )
					throw new IOException( "entry " + name + " lies outside " + destDir );
				dir.mkdirs();
				OutputStream os = new FileOutputStream( target );
				// The entry is read to its end and written out.
				os.write( Streams.readFully( zis ) );
				os.close();
				zis.closeEntry();
			}
		}
		catch( IOException ex )
		{
			// This removes destDir only when it is empty, since File.delete does not remove a
			// non-empty directory.
			destDir.delete();
			throw new IOException( "unable to extract file from JAR. exception - " + ex.toString() );
		}			
	}

	/////////////////////////////////////////////////////////////////////////////////

	private static boolean isInside( File base, File file )
		throws IOException
	{
		String basePath = base.getCanonicalPath();
		// The trailing separator stops "/d" from accepting "/dx/f", and means the base itself does
		// not count as inside.
		if ( !basePath.endsWith( File.separator ) )
			basePath += File.separator;

		return file.getCanonicalPath().startsWith( basePath );
	}

	/////////////////////////////////////////////////////////////////////////////////

	private static void writeEntry( ZipOutputStream out, String path, byte[] data )
		throws IOException
	{
		out.putNextEntry( new ZipEntry( path ) );
		out.write( data, 0, data.length );
		out.closeEntry();
	}

	/////////////////////////////////////////////////////////////////////////////////
	
	private static byte[] readEntry( ZipInputStream in )
		throws IOException
	{		
		byte[] data = null;			
		try
		{
			data = Streams.readFully( in );
		}
		finally
		{
			// Closing the entry in finally leaves the stream at the next entry even when reading
			// fails.
			in.closeEntry();
		}
		
		return data;
	}
}
