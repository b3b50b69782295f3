package com.installshield.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.Properties;

/**
 * Base of the properties resources of a setup (run.inf, assembly.inf). The stream and URL
 * constructors load the properties and hand them to read.
 */
public abstract class CoreMetaInf
{
	public CoreMetaInf()
	{
	}

	public CoreMetaInf( URL url )
		throws IOException
	{
		InputStream in = url.openStream();
		try
		{
			load( in );
		}
		finally
		{
			in.close();
		}
	}

	public CoreMetaInf( InputStream in )
		throws IOException
	{
		load( in );
	}

	private void load( InputStream in )
		throws IOException
	{
		Properties settings = new Properties();
		settings.load( in );
		read( settings );
	}

	public abstract void read( Dictionary settings );

	public abstract String getFileName();

	public abstract void write( OutputStream out )
		throws IOException;
}
