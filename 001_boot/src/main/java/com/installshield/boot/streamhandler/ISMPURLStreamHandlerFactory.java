package com.installshield.boot.streamhandler;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Adds the "archive" protocol; every other protocol is left to the runtime's own handlers.
 */
public class ISMPURLStreamHandlerFactory implements URLStreamHandlerFactory
{
	public static final String ARCHIVE_PROTOCOL = "archive";

	public URLStreamHandler createURLStreamHandler( String protocol )
	{
		if ( ARCHIVE_PROTOCOL.equals( protocol ) )
		{
			return new ArchiveURLStreamHandler();
		}
		return null;
	}
}
