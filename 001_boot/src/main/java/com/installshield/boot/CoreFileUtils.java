package com.installshield.boot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * File name and file helpers of the launcher. Paths are plain strings in the platform's form.
 */
public class CoreFileUtils
{
	public static String getParent( String path )
	{
		return new File( path ).getParent();
	}

	/**
	 * Resolves name against dir; an absolute name is returned as it is.
	 */
	public static String createFileName( String dir, String name )
	{
		if ( new File( name ).isAbsolute() )
		{
			return name;
		}
		return appendSeparator( dir ) + name;
	}

	/**
	 * The canonical form of path, or its absolute form where the file system can't give one.
	 */
	public static String canonizePath( String path )
	{
		File file = new File( path );
		try
		{
			return file.getCanonicalPath();
		}
		catch ( IOException e )
		{
			return file.getAbsolutePath();
		}
	}

	/**
	 * Gives one string for one path: '/' and '\' become the platform separator, doubled separators
	 * become one and a trailing separator is dropped, except for the root itself.
	 */
	public static String normalizeFileName( String path )
	{
		if ( path == null )
		{
			return null;
		}

		StringBuffer buf = new StringBuffer();
		for ( int i = 0; i < path.length(); i++ )
		{
			char c = path.charAt( i );
			if ( c == '/' || c == '\\' )
			{
				c = File.separatorChar;
				if ( buf.length() > 0 && buf.charAt( buf.length() - 1 ) == c )
				{
					continue;
				}
			}
			buf.append( c );
		}
		if ( buf.length() > 1 && buf.charAt( buf.length() - 1 ) == File.separatorChar )
		{
			buf.setLength( buf.length() - 1 );
		}
		return buf.toString();
	}

	/**
	 * Creates a new empty directory under java.io.tmpdir and returns its path.
	 */
	public static String createTempDir()
		throws IOException
	{
		return Files.createTempDirectory( "ismp" ).toString();
	}

	public static void createDirs( File dir )
		throws IOException
	{
		if ( !dir.mkdirs() && !dir.isDirectory() )
		{
			throw new IOException( "could not create directory: " + dir );
		}
	}

	public static String appendSeparator( String path )
	{
		if ( path.endsWith( "/" ) || path.endsWith( File.separator ) )
		{
			return path;
		}
		return path + File.separator;
	}

	public static void copy( InputStream in, OutputStream out )
		throws IOException
	{
		byte[] buf = new byte[8192];
		for ( int n = in.read( buf ); n != -1; n = in.read( buf ) )
		{
			out.write( buf, 0, n );
		}
	}
}
