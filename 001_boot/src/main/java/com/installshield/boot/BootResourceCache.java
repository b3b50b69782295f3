/*
 * Maps a relative resource root inside an installer archive to a fixed layout for the engine jar,
 * the extensions and the install data of each product, and offers static helpers that read archive
 * entries through archive URLs. BootMain builds one instance from run.inf's resource path and
 * passes these paths to extractResourceFromArchive to copy entries to disk. Paths are always
 * joined with '/'.
 */
package com.installshield.boot;

import com.installshield.boot.streamhandler.ArchiveURLStreamHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class BootResourceCache
{
    public  final static String REL_ENGINE_PATH      = "engine";
    public  final static String ENGINE_JAR_NAME      = "engine.jar";
    public  final static String REL_EXTENSION_PATH   = "ext";
    public  final static String REL_DATA_PATH        = "data";
    public  final static String INSTALL_DATA_FILE    = "assembly.dat";
    public  final static String RESOURCE_MAP_FILE    = "resource.map";
    
    /**
     * Each path is computed once in the constructor from relResPath, and no method changes them
     * afterwards.
     */
    private String relResPath;
    private String relEngineResPath;
    private String relEngineJarResPath;
    private String relExtResPath;
    private String relInstallDataResPath;

/**
 * Creates missing parent directories, then copies the entry to targetPath. Close errors in finally
 * are ignored, so the exception raised by the copy itself is the one that propagates.
 */
public static void extractResourceFromArchive( String archive, String name, String targetPath ) throws IOException
{
    // create the parent directories of the target
    File fp = new File(CoreFileUtils.getParent(targetPath));
    if( fp.exists()==false )
        CoreFileUtils.createDirs(fp);
    
    InputStream is = null;
    OutputStream os = null;
    try
    {
        // extract resource
        is = new URL( "archive", "", -1, CoreURLUtils.encodeArchiveURLPath(archive + "+/" + name) ).openStream();
        os = new FileOutputStream(targetPath);
        CoreFileUtils.copy( is, os );
    }
    finally
    {
        try{ if( is!=null ) is.close(); }catch( Exception e ){}
        try{ if( os!=null ) os.close(); }catch( Exception e ){}
    }
}

/**
 * Opening the stream is the existence test: any I/O failure other than a malformed URL gives
 * false.
 */
public static boolean resourceExistsInArchive( String archive, String name ) throws MalformedURLException
{
    boolean exists = false;
    
    InputStream is = null;
    try
    {
        // open resource
        is = new URL( "archive", "", -1, CoreURLUtils.encodeArchiveURLPath(archive + "+/" + name) ).openStream();
        exists = true;
    }
    catch( IOException e ) 
    {
    	if (e instanceof MalformedURLException){
    		// pass malformed URLs on to the caller
    		throw (MalformedURLException)e;
    	}
    }
    finally
    {
        try{ if( is!=null ) is.close(); }catch( Exception e ){}
    }
    
    return exists;
}

/**
 * Has the stream handler close the archive before deleting the file; any exception is reported as
 * not deleted.
 */
public static boolean deleteAccessedArchive( String archivePath )
{
    boolean deleted = false;
    
    try
    {
        ArchiveURLStreamHandler.closeArchive(archivePath);
        deleted = new File(archivePath).delete();
    }
    catch( Exception e ) { deleted = false; }
    
    return deleted;
}

/**
 * With relResPath "res", the engine jar is "res/engine/engine.jar", extensions are under
 * "res/engine/ext" and install data is under "res/data".
 */
public BootResourceCache(String relResPath)
{
    this.relResPath = relResPath;
    relEngineResPath = relResPath + "/" + REL_ENGINE_PATH;
    relEngineJarResPath = relEngineResPath + "/" + ENGINE_JAR_NAME;
    relExtResPath = relEngineResPath + "/" + REL_EXTENSION_PATH;
    relInstallDataResPath = relResPath + "/" + REL_DATA_PATH;
}

public String getRelResourcePath()
{
    return relResPath;
}

public String getRelEngineResPath()
{
    return relEngineResPath;
}

public String getRelEngineJarPath()
{
    return relEngineJarResPath;
}

public String getRelEngineExtensionPath()
{
    return relExtResPath;
}

public String getRelEngineExtensionJarPath(String extJarResource)
{
    return relExtResPath + "/" + extJarResource;
}

public String getRelInstallDataPath()
{
    return relInstallDataResPath;
}

/**
 * For uuid U and version 1.0 this gives "res/data/U/1.0", the folder from which unpackInstallData
 * reads assembly.dat and resource.map.
 */
public String getRelInstallDataPath( String uuid, String version )
{
    return relInstallDataResPath + "/" + uuid + "/" + version;
}

public String getRelInstallDataFilePath( String uuid, String version )
{
    return relInstallDataResPath + "/" + uuid + "/" + version + "/" + INSTALL_DATA_FILE;
}

public String getRelResourceMapFilePath( String uuid, String version )
{
    return relInstallDataResPath + "/" + uuid + "/" + version + "/" + RESOURCE_MAP_FILE;
}
}
