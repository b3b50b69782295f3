package com.installshield.boot;

/**
 * Builds the file part of "archive" URLs: "<archive>+/<entry>".
 */
public class CoreURLUtils
{
	/**
	 * Escapes the characters that would end or change the file part of a URL ('%', ' ', '#' and
	 * '?') as %XX; the "+/" between archive and entry stays as it is.
	 */
	public static String encodeArchiveURLPath( String path )
	{
		StringBuffer buf = new StringBuffer();
		for ( int i = 0; i < path.length(); i++ )
		{
			char c = path.charAt( i );
			if ( c == '%' || c == ' ' || c == '#' || c == '?' )
			{
				buf.append( '%' ).append( Integer.toHexString( 0x100 | c ).substring( 1 ).toUpperCase() );
			}
			else
			{
				buf.append( c );
			}
		}
		return buf.toString();
	}
}
