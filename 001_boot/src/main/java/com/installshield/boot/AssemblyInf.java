/*
 * Holds one assembly's metadata and converts it between typed fields and a properties-style
 * assembly.inf file. The metadata is a UUID, version, name, install and uninstall precedence, and
 * a list of dependencies. read fills the fields from a Dictionary of string values, write stores
 * them back through Properties, and toString prints the same keys for display. createAssemblyInf
 * finds the file inside a zip archive or in a directory and builds an instance from its stream.
 */
package com.installshield.boot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AssemblyInf extends CoreMetaInf
{
	public static final String RESOURCE_NAME = "assembly.inf";

	public static final String ASSEMBLY_UUID			= "UUID";
	public static final String ASSEMBLY_VERSION			= "VERSION";
	public static final String	ASSEMBLY_NAME			= "NAME";
	public static final String INSTALL_PRECEDENCE		= "INST_PRECEDENCE";
	public static final String UNINSTALL_PRECEDENCE		= "UNINST_PRECEDENCE";
	public static final String DEPENDENCY_COUNT			= "DEP_COUNT";
	public static final String DEPENDENCY_TAG			= "DEP";

	public static final String DEPENDENCY_INFO_SEPARATOR = ";";
	
	//
	// The values listed below are the default values for the inf properties
	//
	public static final String DEFAULT_ASSEMBLY_UUID		= "";
	public static final String DEFAULT_ASSEMBLY_VERSION		= "";
	public static final String DEFAULT_ASSEMBLY_NAME		= "";

	public static final int DEFAULT_INSTALL_PRECEDENCE		= -1;
	public static final int DEFAULT_UNINSTALL_PRECEDENCE	= -1;
	

	private String uuid;
	private String version;
	private String name;
	private int installPrecedence;
	private int uninstallPrecedence;
	/**
	 * Parallel to dependencyVersions and dependencyNames: every add path appends to all three
	 * together, so index i describes one dependency and getDependencyCount can use this list's
	 * size alone.
	 */
	private Vector dependencyUUIDs;
	private Vector dependencyVersions;
	private Vector dependencyNames;



	/**
	 * Treats assemblyURI as a local file path. A regular file is opened as a zip archive and
	 * searched for assembly.inf, and a directory is searched for assembly.inf directly inside it.
	 * Anything else, including a nonexistent path or a container without the entry, ends in
	 * FileNotFoundException.
	 */
	public static AssemblyInf createAssemblyInf( String assemblyURI )
		throws IOException
	{
		AssemblyInf inf = null;

		File jarOrDir = new File( assemblyURI );
		if ( jarOrDir.isFile() )
		{
			ZipFile jarFile = new ZipFile( jarOrDir );
			try
			{
				ZipEntry entry = jarFile.getEntry( CoreZipUtils.cleanZipEntry( RESOURCE_NAME ) );
				if ( entry != null )
				{
					// The instance is built while the ZipFile is still open; the finally block
					// then closes the archive whether or not construction throws.
					inf = new AssemblyInf(
						CoreZipUtils.createZipInputStream(
							jarFile.getInputStream(entry) ) );
				}
			}
			finally
			{
				jarFile.close();
			}
		}
		else if ( jarOrDir.isDirectory() )
		{
			File f = new File( assemblyURI, RESOURCE_NAME );
			if ( f.isFile() )
			{
				FileInputStream fis = new FileInputStream( f );
				try
				{
					inf = new AssemblyInf( fis );
				}
				finally
				{
					fis.close();
				}
			}
		}

		if ( inf == null )
		{
			throw new FileNotFoundException( "cannot find " + RESOURCE_NAME + " in " + assemblyURI );
		}
		
		return inf;
	}


	public AssemblyInf()
	{
		initializeDefaults();
	}

	/**
	 * Unlike the no-argument constructor, this doesn't call initializeDefaults itself; the fields
	 * get values only through read, the setters or addDependency.
	 */
	public AssemblyInf( URL url )
		throws IOException
	{
		super( url );
	}

	public AssemblyInf( InputStream inf )
		throws IOException
	{
		super( inf );
	}

	private void initializeDefaults()
	{
		uuid = DEFAULT_ASSEMBLY_UUID;
		version = DEFAULT_ASSEMBLY_VERSION;
		name = DEFAULT_ASSEMBLY_NAME;
		installPrecedence = DEFAULT_INSTALL_PRECEDENCE;
		uninstallPrecedence = DEFAULT_UNINSTALL_PRECEDENCE;
		dependencyUUIDs = new Vector();
		dependencyVersions = new Vector();
		dependencyNames = new Vector();
	}
		


	/**
	 * Resets every field first, so keys absent from settings fall back to defaults and
	 * dependencies from an earlier call are dropped. Values must be Strings, and a precedence or
	 * count that isn't a decimal integer makes Integer.parseInt throw NumberFormatException.
	 */
	public void read( Dictionary settings )
	{
		initializeDefaults();

		if ( settings.get( ASSEMBLY_UUID ) != null )
		{
			uuid = (String)settings.get( ASSEMBLY_UUID );
		}

		if ( settings.get( ASSEMBLY_VERSION ) != null )
		{
			version = (String)settings.get( ASSEMBLY_VERSION );
		}

		if ( settings.get( ASSEMBLY_NAME ) != null )
		{
			name = (String)settings.get( ASSEMBLY_NAME );
		}
		
		if ( settings.get( INSTALL_PRECEDENCE ) != null )
		{
			installPrecedence = Integer.parseInt( (String)settings.get( INSTALL_PRECEDENCE ) );
		}

		if ( settings.get( UNINSTALL_PRECEDENCE ) != null )
		{
			uninstallPrecedence = Integer.parseInt( (String)settings.get( UNINSTALL_PRECEDENCE ) );
		}
		
		//
		// read the dependencies
		//
		if ( settings.get( DEPENDENCY_COUNT ) != null )
		{
			int count = Integer.parseInt( (String)settings.get( DEPENDENCY_COUNT ) );
			
			// Looks up DEP.0 through DEP.(count-1) and skips missing or blank entries, so later
			// ones shift down. For example, with DEP_COUNT=3 and only DEP.0 and DEP.2 present, the
			// result holds two dependencies at indices 0 and 1.
			for ( int i = 0; i < count; i++ )
			{
				String dependencyInfo = (String)settings.get( DEPENDENCY_TAG + '.' + i );
				if ( (dependencyInfo == null) || (dependencyInfo.trim().length() == 0) )
				{
					continue;
				}
				
				StringTokenizer tokens = new StringTokenizer( dependencyInfo, DEPENDENCY_INFO_SEPARATOR );
				// "abc;2.1;Core" yields UUID abc, version 2.1 and name Core; with fewer parts the
				// absent version or name stays an empty string.
				String depUUID = tokens.nextToken();
				String depVersion = "";
				String depName = "";
				if ( tokens.hasMoreTokens() )
				{
					depVersion = tokens.nextToken();
				}
				if ( tokens.hasMoreTokens() )
				{
					depName = tokens.nextToken();
				}
				
				dependencyUUIDs.addElement( depUUID );
				dependencyVersions.addElement( depVersion );
				dependencyNames.addElement( depName );
			}
		}
	}
	

	public String getFileName()
	{
		return RESOURCE_NAME;
	}

	/**
	 * Name, UUID and version must be non-null because Properties, being a Hashtable, rejects null
	 * values. Precedences go out in decimal, so -1 becomes "-1", which read parses back. DEP_COUNT
	 * always equals the number of DEP.i entries written.
	 */
	public void write( OutputStream out )
		throws IOException
	{
		Properties props = new Properties();
		props.put( ASSEMBLY_NAME, name );
		props.put( ASSEMBLY_UUID, uuid );
		props.put( ASSEMBLY_VERSION, version );
		props.put( INSTALL_PRECEDENCE, "" + installPrecedence );
		props.put( UNINSTALL_PRECEDENCE, "" + uninstallPrecedence );
		int count = getDependencyCount();
		props.put( DEPENDENCY_COUNT, "" + count );
		
		for ( int i = 0; i < count; i++ )
		{
			props.put( DEPENDENCY_TAG + '.' + i,
				getDependencyUUID(i) +
				DEPENDENCY_INFO_SEPARATOR +
				getDependencyVersion(i) +
				DEPENDENCY_INFO_SEPARATOR +
				getDependencyName(i) );
		}

		props.store( out, "Assembly Properties" );
	}

	public void setAssemblyUUID( String uuid )
	{
		this.uuid = uuid;
	}

	public String getAssemblyUUID()
	{
		return uuid;
	}

	public void setAssemblyName( String name )
	{
		this.name = name;
	}

	public String getAssemblyName()
	{
		return name;
	}

	public void setAssemblyVersion( String version )
	{
		this.version = version;
	}

	public String getAssemblyVersion()
	{
		return version;
	}

	public void setInstallPrecedence( int precedence )
	{
		installPrecedence = precedence;
	}

	public int getInstallPrecedence()
	{
		return installPrecedence;
	}

	public void setUninstallPrecedence( int precedence )
	{
		uninstallPrecedence = precedence;
	}

	public int getUninstallPrecedence()
	{
		return uninstallPrecedence;
	}

	/**
	 * A null UUID adds nothing; a null version or name is stored as an empty string so the three
	 * lists keep the same length.
	 */
	public void addDependency( String depUUID, String depVersion, String depName )
	{
		if ( depUUID != null )
		{
			dependencyUUIDs.addElement( depUUID );
			if ( depVersion != null )
			{
				dependencyVersions.addElement( depVersion );
			}
			else
			{
				dependencyVersions.addElement( "" );
			}
			if ( depName != null )
			{
				dependencyNames.addElement( depName );
			}
			else
			{
				dependencyNames.addElement( "" );
			}
		}
	}

	public int getDependencyCount()
	{
		return dependencyUUIDs.size();
	}

	/**
	 * index must lie in 0..getDependencyCount()-1, or Vector.elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getDependencyUUID( int index )
	{
		return (String)dependencyUUIDs.elementAt( index );
	}

	public String getDependencyVersion( int index )
	{
		return (String)dependencyVersions.elementAt( index );
	}

	public String getDependencyName( int index )
	{
		return (String)dependencyNames.elementAt( index );
	}

	/**
	 * Lists the same keys as write, one "KEY: value" line each in a fixed order, with every
	 * dependency shown as UUID;version;name.
	 */
	public String toString()
	{
		StringBuffer strBuf = new StringBuffer();

		strBuf.append( ASSEMBLY_UUID + ": " + uuid + '\n' );
		strBuf.append( ASSEMBLY_VERSION + ": " + version + '\n' );
		strBuf.append( ASSEMBLY_NAME + ": " + name + '\n' );
		strBuf.append( INSTALL_PRECEDENCE + ": " + installPrecedence + '\n' );
		strBuf.append( UNINSTALL_PRECEDENCE + ": " + uninstallPrecedence + '\n' );
		
		int nDeps = getDependencyCount();
		strBuf.append( DEPENDENCY_COUNT + ": " + nDeps + '\n' );
		for ( int i = 0; i < nDeps; i++ )
		{
			strBuf.append( DEPENDENCY_TAG + '.' + i + ": " +
				getDependencyUUID(i) +
				DEPENDENCY_INFO_SEPARATOR +
				getDependencyVersion(i) +
				DEPENDENCY_INFO_SEPARATOR +
				getDependencyName(i) + '\n' );
		}
		
		return strBuf.toString();
	}
}
