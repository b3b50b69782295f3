/*
 * Holds the boot settings kept in run.inf and converts them between typed fields and a
 * properties-style file. The settings are the start class, install resource path, engine location
 * and version, and lists of extension jars, extra class paths and install data entries. They also
 * include the root UUID, version and data location, plus a spanned flag. read turns a Dictionary
 * of string values into these fields, write stores them under the same keys, and toString prints
 * them for display. List entries are keyed TAG.0, TAG.1 and so on, with a separate count key
 * telling read how many indices to check.
 */
package com.installshield.boot;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class BootInf extends CoreMetaInf
{
	public static final String RESOURCE_NAME				= "run.inf";
	public static final String START_CLASS					= "START_CLASS";
	public static final String INSTALL_RES_PATH				= "INST_RES";
	public static final String ENGINE_LOCATION				= "ENG_LOC";
	public static final String ENGINE_VERSION				= "ENG_VER";
	public static final String EXTENSION_JAR_COUNT			= "EXT_JAR_COUNT";
	public static final String EXTENSION_JAR_TAG			= "EXT_JAR";
	public static final String EXTENSION_JAR_SEPARATOR		= ";";
	public static final String ADDITIONAL_CLASSPATH_COUNT	= "CP_COUNT";
	public static final String ADDITIONAL_CLASSPATH_TAG		= "CP";
	public static final String ROOT_UUID					= "ROOT_UUID";
	public static final String ROOT_VERSION					= "ROOT_VER";
	public static final String ROOT_DATA_LOCATION			= "ROOT_DATA_LOC";
	public static final String DATA_COUNT					= "DATA_COUNT";
	public static final String DATA_TAG						= "DATA";
	public static final String DATA_INFO_SEPARATOR			= ";";
	public static final String IS_SPANNED					= "SPAN";
	

	//
	// The values listed below are the default values for the inf properties
	//
	public static final String DEFAULT_START_CLASS			= "com.installshield.wizard.Wizard";
	public static final String DEFAULT_INSTALL_RES_PATH		= "";
	public static final String DEFAULT_ENGINE_LOCATION		= "";
	public static final String DEFAULT_ENGINE_VERSION		= "6.0";
	public static final String DEFAULT_ROOT_UUID			= "";
	public static final String DEFAULT_ROOT_VERSION			= "";
	public static final String DEFAULT_ROOT_DATA_LOCATION	= "";
	public static final boolean DEFAULT_SPANNED				= false;


	private String startClass;
	private String installResPath;
	private String engineLocation;
	private String engineVer;
	private Vector relExtJarPaths;
	private Vector additionalClassPaths;
	/**
	 * dataUUIDs and dataVersions are parallel: index i in both describes one install data entry,
	 * and every add path appends to both so their sizes match.
	 */
	private Vector dataUUIDs;
	private Vector dataVersions;
	private String rootUUID;
	private String rootVersion;
	private String rootDataLocation;
	private boolean isSpanned;

	
	
	public BootInf()
	{
		initializeDefaults();
	}

	/**
	 * Unlike the no-argument constructor, this doesn't call initializeDefaults itself; the fields
	 * get values only through read or the setters and add methods.
	 */
	public BootInf( URL url )
		throws IOException
	{
		super( url );
	}

	public BootInf( InputStream inf )
		throws IOException
	{
		super( inf );
	}

	private void initializeDefaults()
	{
		startClass = DEFAULT_START_CLASS;
		installResPath = DEFAULT_INSTALL_RES_PATH;
		engineLocation = DEFAULT_ENGINE_LOCATION;
		engineVer = DEFAULT_ENGINE_VERSION;
		relExtJarPaths = new Vector();
		additionalClassPaths = new Vector();
		dataUUIDs = new Vector();
		dataVersions = new Vector();
		rootUUID = DEFAULT_ROOT_UUID;
		rootVersion = DEFAULT_ROOT_VERSION;
		rootDataLocation = DEFAULT_ROOT_DATA_LOCATION;
		isSpanned = DEFAULT_SPANNED;
	}
		
	/**
	 * Starts from initializeDefaults so absent keys keep their defaults and lists from an earlier
	 * read are dropped. Each count value must parse as a decimal integer or Integer.parseInt
	 * throws NumberFormatException.
	 */
	public void read( Dictionary settings )
	{
		initializeDefaults();

		if ( settings.get( START_CLASS ) != null )
		{
			startClass = (String)settings.get( START_CLASS );
		}

		if ( settings.get( INSTALL_RES_PATH ) != null )
		{
			installResPath = (String)settings.get( INSTALL_RES_PATH );
		}

		if ( settings.get( ENGINE_LOCATION ) != null )
		{
			engineLocation = (String)settings.get( ENGINE_LOCATION );
		}

		if ( settings.get( ENGINE_VERSION ) != null )
		{
			engineVer = (String)settings.get( ENGINE_VERSION );
		}
		
		if ( settings.get( EXTENSION_JAR_COUNT ) != null )
		{
			int count = Integer.parseInt( (String)settings.get( EXTENSION_JAR_COUNT ) );
			
			// Checks EXT_JAR.0 through EXT_JAR.(count-1) and skips null or blank entries, so the
			// kept paths are packed from index 0. Unlike addExtensionJar, no duplicate check is
			// made here, so a repeated path in the file is kept twice.
			for ( int i = 0; i < count; i++ )
			{
				String relExtJarPath = (String)settings.get( EXTENSION_JAR_TAG + '.' + i );
				if ( (relExtJarPath == null) || (relExtJarPath.trim().length() == 0) )
				{
					continue;
				}

				relExtJarPaths.addElement( relExtJarPath );
			}
		}
		
		if ( settings.get( ADDITIONAL_CLASSPATH_COUNT ) != null )
		{
			int count = Integer.parseInt( (String)settings.get( ADDITIONAL_CLASSPATH_COUNT ) );
			
			// Same scheme for the CP.i entries: blanks are skipped and duplicates are kept.
			for ( int i = 0; i < count; i++ )
			{
				String additionalClassPath = (String)settings.get( ADDITIONAL_CLASSPATH_TAG + '.' + i );
				if ( (additionalClassPath == null) || (additionalClassPath.trim().length() == 0) )
				{
					continue;
				}
				
				additionalClassPaths.addElement( additionalClassPath );
			}
		}

		if ( settings.get( DATA_COUNT ) != null )
		{
			int count = Integer.parseInt( (String)settings.get( DATA_COUNT ) );

			for ( int i = 0; i < count; i++ )
			{
				String dataInfo = (String)settings.get( DATA_TAG + '.' + i );
				
				if ( (dataInfo == null) || (dataInfo.trim().length() == 0) )
				{
					continue;
				}
				
				// "u1;2.0" gives UUID u1 and version 2.0, while "u1" alone leaves the version as
				// an empty string, keeping both lists aligned.
				StringTokenizer tokens = new StringTokenizer( dataInfo, DATA_INFO_SEPARATOR ); 
				String uuid = tokens.nextToken();
				String version = "";
				if ( tokens.hasMoreTokens() )
				{
					version = tokens.nextToken();
				}
				
				dataUUIDs.addElement( uuid );
				dataVersions.addElement( version );
			}
		}
		
		if ( settings.get( ROOT_UUID ) != null )
		{
			rootUUID = (String)settings.get( ROOT_UUID );
		}

		if ( settings.get( ROOT_VERSION ) != null )
		{
			rootVersion = (String)settings.get( ROOT_VERSION );
		}

		if ( settings.get( ROOT_DATA_LOCATION ) != null )
		{
			rootDataLocation = (String)settings.get( ROOT_DATA_LOCATION );
		}

		// Boolean.valueOf returns true only for the text true, ignoring case, so "TRUE" gives true
		// while "yes" or "1" gives false.
		if ( settings.get( IS_SPANNED ) != null )
		{
			isSpanned = (Boolean.valueOf( ((String)settings.get( IS_SPANNED )).toLowerCase()
				).booleanValue());
		}
	}
	

	public String getFileName()
	{
		return RESOURCE_NAME;
	}

	/**
	 * Each count key comes from the list size, so entries skipped by read are renumbered from 0 on
	 * the next write. Every String field must be non-null, since Properties, as a Hashtable,
	 * rejects null values. The spanned flag goes out as "true" or "false", which read parses back.
	 */
	public void write( OutputStream out )
		throws IOException
	{
		Properties props = new Properties();
		props.put( START_CLASS, startClass );
		props.put( INSTALL_RES_PATH, installResPath );
		props.put( ENGINE_LOCATION, engineLocation );
		props.put( ENGINE_VERSION, engineVer );
		
		int count = getExtensionJarCount();
		props.put( EXTENSION_JAR_COUNT, "" + count );
		
		for ( int i = 0; i < count; i++ )
		{
			props.put( EXTENSION_JAR_TAG + '.' + i, getRelativeExtensionJar(i) );
		}

		count = getAdditionalClassPathCount();
		props.put( ADDITIONAL_CLASSPATH_COUNT, "" + count );
		
		for ( int i = 0; i < count; i++ )
		{
			props.put( ADDITIONAL_CLASSPATH_TAG + '.' + i, getAdditionalClassPath(i) );
		}

		count = getInstallDataCount();
		props.put( DATA_COUNT, "" + count );

		for ( int i = 0; i < count; i++ )
		{
			props.put( DATA_TAG + '.' + i,
				getInstallDataUUID(i) +
				DATA_INFO_SEPARATOR +
				getInstallDataVersion(i) );
		}
		
		props.put( ROOT_UUID, rootUUID );
		props.put( ROOT_VERSION, rootVersion );
		props.put( ROOT_DATA_LOCATION, rootDataLocation );
		props.put( IS_SPANNED, "" + isSpanned );

		props.store( out, "Run Properties" );
	}

	public void setStartClass( String className )
	{
		startClass = className;
	}

	public String getStartClass()
	{
		return startClass;
	}

	public void setInstallResourcePath( String resPath )
	{
		installResPath = resPath;
	}

	public String getInstallResourcePath()
	{
		return installResPath;
	}

	public void setEngineLocation( String location )
	{
		engineLocation = location;
	}

	public String getEngineLocation()
	{
		return engineLocation;
	}

	public void setEngineVersion( String version )
	{
		engineVer = version;
	}

	public String getEngineVersion()
	{
		return engineVer;
	}

	
	/**
	 * Ignores null and any path already present by equals, so the list holds distinct values as
	 * long as it is filled only through this method.
	 */
	public void addExtensionJar( String extJar )
	{
		if ( extJar == null )
		{
			return;
		}

		if ( relExtJarPaths.contains( extJar ) == false )
		{
			relExtJarPaths.addElement( extJar );
		}
	}
	
	public int getExtensionJarCount()
	{
		return relExtJarPaths.size();
	}
	
	public String getRelativeExtensionJar( int index )
	{
		return (String)relExtJarPaths.elementAt( index );
	}

	/**
	 * Same rule as addExtensionJar: null and already-present class paths are ignored.
	 */
	public void addAdditionalClassPath( String classPath )
	{
		if ( classPath == null )
		{
			return;
		}

		if ( additionalClassPaths.contains( classPath ) == false )
		{
			additionalClassPaths.addElement( classPath );
		}
	}
	
	public int getAdditionalClassPathCount()
	{
		return additionalClassPaths.size();
	}
	
	public String getAdditionalClassPath( int index )
	{
		return (String)additionalClassPaths.elementAt( index );
	}

	/**
	 * A null UUID adds nothing; a null version is stored as an empty string so both data lists
	 * stay aligned.
	 */
	public void addInstallData( String uuid, String version )
	{
		if ( uuid != null )
		{
			dataUUIDs.addElement( uuid );
			if ( version != null )
			{
				dataVersions.addElement( version );
			}
			else
			{
				dataVersions.addElement( "" );
			}
		}
	}
	
	public int getInstallDataCount()
	{
		return dataUUIDs.size();
	}

	/**
	 * index must lie in 0..getInstallDataCount()-1, or Vector.elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getInstallDataUUID( int index )
	{
		return (String)dataUUIDs.elementAt( index );
	}

	public String getInstallDataVersion( int index )
	{
		return (String)dataVersions.elementAt( index );
	}
	

	public void setRootUUID( String uuid )
	{
		rootUUID = uuid;
	}
	
	public String getRootUUID()
	{
		return rootUUID;
	}
	
	public void setRootVersion( String version )
	{
		rootVersion = version;
	}

	public String getRootVersion()
	{
		return rootVersion;
	}

	public void setRootDataLocation( String dataLocation )
	{
		rootDataLocation = dataLocation;
	}

	public String getRootDataLocation()
	{
		return rootDataLocation;
	}

	public void setSpanned( boolean spanned )
	{
		isSpanned = spanned;
	}
	
	public boolean isSpanned()
	{
		return isSpanned;
	}

	/**
	 * Prints the keys in the order write adds them, one "KEY: value" line each; Properties.store's
	 * own output order can differ because it iterates a Hashtable.
	 */
	public String toString()
	{
		StringBuffer strBuf = new StringBuffer();

		strBuf.append( START_CLASS + ": " + startClass + '\n' );
		strBuf.append( INSTALL_RES_PATH + ": " + installResPath + '\n' );
		strBuf.append( ENGINE_LOCATION + ": " + engineLocation + '\n' );
		strBuf.append( ENGINE_VERSION + ": " + engineVer + '\n' );
	
		int count = getExtensionJarCount();
		strBuf.append( EXTENSION_JAR_COUNT + ": " + count + '\n' );
		for ( int i = 0; i < count; i++ )
		{
			strBuf.append( EXTENSION_JAR_TAG + '.' + i + ": " + getRelativeExtensionJar(i) + '\n' );
		}

		count = getAdditionalClassPathCount();
		strBuf.append( ADDITIONAL_CLASSPATH_COUNT + ": " + count + '\n' );
		for ( int i = 0; i < count; i++ )
		{
			strBuf.append( ADDITIONAL_CLASSPATH_TAG + '.' + i + ": " + getAdditionalClassPath(i) + '\n' );
		}

		count = getInstallDataCount();
		strBuf.append( DATA_COUNT + ": " + count + '\n' );
		for ( int i = 0; i < count; i++ )
		{
			strBuf.append( DATA_TAG + '.' + i + ": " +
				getInstallDataUUID(i) +
				DATA_INFO_SEPARATOR +
				getInstallDataVersion(i) + '\n' );
		}

		strBuf.append( ROOT_UUID + ": " + rootUUID + '\n' );
		strBuf.append( ROOT_VERSION + ": " + rootVersion + '\n' );
		strBuf.append( ROOT_DATA_LOCATION + ": " + rootDataLocation + '\n' );
		strBuf.append( IS_SPANNED + ": " + isSpanned + '\n' );
		
		return strBuf.toString();
	}
}
