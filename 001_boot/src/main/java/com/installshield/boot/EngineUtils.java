package com.installshield.boot;

import java.io.File;
import java.io.IOException;

/**
 * Puts the engine jar and its extensions from the setup archive into the engine home.
 */
public class EngineUtils
{
	/**
	 * Extracts the engine jar unless it is in place already; force extracts it in any case.
	 */
	public static void installEngine( String archive, String engineVersion, String relEngineJarPath, boolean force, String engineJarPath )
		throws IOException
	{
		if ( force || !new File( engineJarPath ).exists() )
		{
			BootResourceCache.extractResourceFromArchive( archive, relEngineJarPath, engineJarPath );
		}
	}

	/**
	 * Extracts one extension jar unless it is in place already.
	 */
	public static void installEngineExtension( String engineVersion, String archive, String relExtPath, String absExtPath )
		throws IOException
	{
		installEngine( archive, engineVersion, relExtPath, false, absExtPath );
	}
}
