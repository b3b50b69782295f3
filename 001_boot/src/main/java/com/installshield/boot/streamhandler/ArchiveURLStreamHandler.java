package com.installshield.boot.streamhandler;

import com.installshield.boot.CoreZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The "archive" protocol: the file part is "<archive>+/<entry>", encoded as
 * CoreURLUtils.encodeArchiveURLPath does, and the URL reads the entry out of the archive. The
 * archive is a zip or jar file, or a directory holding the entry as a file. Zip files stay open in
 * a table until closeArchive.
 */
public class ArchiveURLStreamHandler extends URLStreamHandler
{
	public static final String ENTRY_SEPARATOR = "+/";

	private static Hashtable openArchives = new Hashtable();

	protected URLConnection openConnection( URL url )
	{
		return new URLConnection( url )
		{
			public void connect()
			{
			}

			public InputStream getInputStream()
				throws IOException
			{
				return openEntry( getURL() );
			}
		};
	}

	private static InputStream openEntry( URL url )
		throws IOException
	{
		// '+' is kept as it is: only the %XX escapes are decoded
		String path = URLDecoder.decode( url.getFile().replace( "+", "%2B" ), "UTF-8" );
		int split = path.lastIndexOf( ENTRY_SEPARATOR );
		if ( split < 0 )
		{
			throw new MalformedURLException( "no archive entry in " + url );
		}
		File archive = new File( path.substring( 0, split ) );
		String entryName = CoreZipUtils.cleanZipEntry( path.substring( split + ENTRY_SEPARATOR.length() ) );

		if ( archive.isDirectory() )
		{
			return new FileInputStream( new File( archive, entryName ) );
		}
		ZipFile zip = openArchive( archive );
		ZipEntry entry = zip.getEntry( entryName );
		if ( entry == null )
		{
			throw new FileNotFoundException( entryName + " not found in " + archive );
		}
		return zip.getInputStream( entry );
	}

	private static synchronized ZipFile openArchive( File archive )
		throws IOException
	{
		String key = archive.getAbsolutePath();
		ZipFile zip = (ZipFile)openArchives.get( key );
		if ( zip == null )
		{
			zip = new ZipFile( archive );
			openArchives.put( key, zip );
		}
		return zip;
	}

	/**
	 * Closes the archive if it is open and forgets it, so that it can be deleted.
	 */
	public static synchronized void closeArchive( String archivePath )
		throws IOException
	{
		ZipFile zip = (ZipFile)openArchives.remove( new File( archivePath ).getAbsolutePath() );
		if ( zip != null )
		{
			zip.close();
		}
	}
}
