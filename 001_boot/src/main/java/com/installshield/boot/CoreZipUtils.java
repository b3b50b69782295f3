package com.installshield.boot;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class CoreZipUtils
{
	/**
	 * A zip entry name uses '/' separators and has no leading '/'.
	 */
	public static String cleanZipEntry( String name )
	{
		String entry = name.replace( '\\', '/' );
		while ( entry.startsWith( "/" ) )
		{
			entry = entry.substring( 1 );
		}
		return entry;
	}

	/**
	 * The stream to read the contents of a zip entry from.
	 */
	public static InputStream createZipInputStream( InputStream entryStream )
	{
		return new BufferedInputStream( entryStream );
	}
}
