package com.installshield.boot;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of the engine: the engine jar, its extensions and the install data files.
 */
public class ISMPClassLoader extends URLClassLoader
{
	public ISMPClassLoader( URL[] urls, ClassLoader parent )
	{
		super( urls, parent );
	}

	/**
	 * A jar or install data file gives a file URL; any other path is taken as a directory, whose
	 * URL ends with '/'.
	 */
	public static URL createLibraryURL( String path )
		throws IOException
	{
		File lib = new File( path ).getCanonicalFile();
		String url = lib.toURI().toString();
		if ( !lib.isFile() && !url.endsWith( "/" ) )
		{
			url = url + "/";
		}
		return new URL( url );
	}

	public void appendLibs( String[] paths )
		throws IOException
	{
		for ( int i = 0; i < paths.length; i++ )
		{
			addURL( createLibraryURL( paths[i] ) );
		}
	}
}
