/*
 * Boots an installer launched from an archive on the class path: it finds a run.inf descriptor and
 * checks its start class, engine version and root product data. It then picks engine and data
 * directories from command-line switches, from run.inf or from a temp directory, and creates the
 * shared SetupCache from them. Next it extracts or checks the engine jar, the extensions and the
 * install data, adding each usable path to a vector of libraries. Last, it builds an
 * ISMPClassLoader over those paths, loads the start class and starts it with the arguments that
 * remain. Each switch it consumes is removed from the argument array before the next scan, and
 * fatal problems end the JVM through exitWithError.
 */
package com.installshield.boot;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class BootMain
{
    /**
     * Debug switch: when this system property has any value, caught exceptions print stack traces
     * and the parsed run.inf is dumped to standard output.
     */
    private final static String DEBUG_TAG      = "is.debug";
    /**
     * Switch followed by a path; it takes precedence over the engine location from run.inf and
     * over the temp directory fallback.
     */
    public  final static String FORCE_CL_CMD_TAG              = "-enginehome";
    /**
     * Switch followed by a path for install data; without it a temp directory is used, since
     * run.inf offers no data location.
     */
    public  final static String FORCE_DATA_CMD_TAG            = "-datahome";
    /**
     * Switch that stops the boot once the engine and its extensions are in place, skipping install
     * data and the start class.
     */
    public  final static String INSTALL_ONLY_TAG              = "-installengine";
    /**
     * Switch that is passed on to the engine install; it is rejected unless run.inf names an
     * install resource path.
     */
    public  final static String FORCE_ENGINE_INSTALL_TAG      = "-force";
    /**
     * Switch followed by a ';'-separated list of directories to scan for install data; it may be
     * given more than once.
     */
    public  final static String ADD_SEARCH_PATH_TAG           = "-searchpath";

/**
 * Runs the boot stages in order, and each stage uses values set by the earlier ones. The method
 * returns normally after the start class's startup call or after an engine-only install; every
 * fatal check ends the JVM instead.
 */
public static void boot( String[] args )
{
    String appJarName = null;
    String appHome = null;
    URL infURL = null;
    BootInf bootInf = null;
    
    // locate run.inf in an archive on the class path
    String classpath = System.getProperty( "java.class.path" );
    StringTokenizer st = new StringTokenizer( classpath, File.pathSeparator );
    // Tries class path entries in order and stops at the first archive whose run.inf opens and
    // parses; with "a.jar:b.jar" where only b.jar holds run.inf, the failure for a.jar is caught
    // and b.jar is tried next.
    while( st.hasMoreTokens() && infURL==null )
    {
        String s = st.nextToken();
        try
        {
            // The "+/" joins the archive path and the entry name in the form expected by the
            // archive URL encoding; the same form is used for every archive read in this package.
            String url = s + "+/" + "run.inf";
            url = CoreURLUtils.encodeArchiveURLPath(url);
            infURL = new URL( "archive", "", -1, url );
            // Opening and closing the stream only probes that the entry exists; a missing entry
            // throws and sends control to the catch block.
            infURL.openStream().close();
            appJarName = new File(s).getAbsolutePath();
            appHome = CoreFileUtils.getParent( appJarName );
            
            // a run.inf file next to the archive takes precedence over the embedded one
            File file = new File( CoreFileUtils.createFileName( appHome, "run.inf" ) );
            if( file.exists() && file.isFile() )
            {
                url = appHome + "+/" + "run.inf";
                url = CoreURLUtils.encodeArchiveURLPath(url);
                infURL = new URL( "archive", "", -1, url );
            }
            
            bootInf = new BootInf( infURL );
        }
        catch( Exception e )
        {
            if( System.getProperty(DEBUG_TAG) != null )
                e.printStackTrace();
                
            // All four values are reset so that an entry that only partly succeeded leaves nothing
            // behind for the next entry or for the check after the loop.
            infURL = null;
            bootInf = null;
            appJarName = null;
            appHome = null;
        }
    }
    
    // require inf
    if( bootInf==null )
        exitWithError( -1, "cannot find \"run.inf\"" );
        
    // external home defaults to the directory of the archive holding run.inf
    String installHome = System.getProperty("is.external.home");
    if (installHome == null)
    {
        installHome = appHome;
        // Publishing the default as a system property lets later code read the same value that was
        // passed to the SetupCache below.
        System.setProperty("is.external.home", installHome);
    }
    
    if( System.getProperty(DEBUG_TAG) != null )
    {
        System.out.println( "*** START BOOTINF (" + infURL.toExternalForm() + ") ***" );
        System.out.println( bootInf.toString() );
        System.out.println( "*** END BOOTINF ***" );
    }

    // require start class
    String startClass = bootInf.getStartClass();
    if( startClass==null || startClass.length()==0 )
        exitWithError( -1, "start class not specified in \"run.inf\"" );
    
    // require engine version
    String engineVersionPath = bootInf.getEngineVersion();
    if( engineVersionPath==null || engineVersionPath.length()==0 )
        exitWithError( -1, "engine version not specified in \"run.inf\"" );
        
    // get setup resource object, if available
    boolean singleFileInstall = false;
    String relEngineJarPath = null;
    BootResourceCache res = null;
    
    // A non-blank resource path marks a single-file install: the engine, the extensions and the
    // install data are then extracted from the archive instead of being expected on disk.
    String resPath = bootInf.getInstallResourcePath();
    if( resPath!=null && resPath.trim().length()!=0 )
    {
        res = new BootResourceCache(resPath);
        singleFileInstall = true;
        relEngineJarPath = res.getRelEngineJarPath();
    }
    
    // require root product
    String rootProductUUID = bootInf.getRootUUID();
    if( rootProductUUID==null || rootProductUUID.trim().length()==0 )
        exitWithError( -1, "no UUID given for root product" );
    String rootProductVersion = bootInf.getRootVersion();
    if( rootProductVersion==null || rootProductVersion.trim().length()==0 )
        exitWithError( -1, "no version given for root product: " + rootProductUUID );
    
    // do more validation for install data
    int rootCount = bootInf.getInstallDataCount();
    boolean rootInResource = false;
    String additionalRoot = null;
    
    // The optional root data location is resolved against the archive's directory; it is the only
    // data source for a staged install, which runs when run.inf has no resource path.
    String m = bootInf.getRootDataLocation();
    if( m!=null && m.trim().length()>0 )
        additionalRoot = CoreFileUtils.canonizePath( CoreFileUtils.createFileName( appHome, m ) );
        
    for( int x=0; x<rootCount; x++ )
    {
        String autoUUID = bootInf.getInstallDataUUID( x );
        if( autoUUID==null || autoUUID.trim().length()==0 )
            exitWithError( -1, "no UUID given for install data[" + x + "]" );
        String autoVersion = bootInf.getInstallDataVersion( x );
        if( autoVersion==null || autoVersion.trim().length()==0 )
            exitWithError( -1, "no version given for install data[" + x + "]: " + autoUUID );
            
        // An entry counts as the root only when both UUID and version match; the same UUID with
        // another version does not.
        if( autoUUID.equals(rootProductUUID) && autoVersion.equals(rootProductVersion) )
            rootInResource = true;
    }
    
    // root product data must be in the archive or at an explicit root location
    if( rootInResource==false && (additionalRoot==null || additionalRoot.trim().length()==0) )
    {
        exitWithError( -1, "root product data not found in archive: " + rootProductUUID + "[" + rootProductVersion + "]" );
    }
    
    // search for special switches
    boolean installEngineOnly = false;    
    // Only the first -installengine is consumed; the loop condition stops right after the match,
    // so the shifted array is not read again at the same index.
    for( int x=0; !installEngineOnly && x<args.length; x++ )
    {
        if( args[x].equals(INSTALL_ONLY_TAG) )
        {
            installEngineOnly = true;
            args = stripArguments( args, x, 1 );
        }
    }
    
    boolean forceEngineInstall = false;
    for( int x=0; !forceEngineInstall && x<args.length; x++ )
    {
        if( args[x].equals(FORCE_ENGINE_INSTALL_TAG) )
        {
            forceEngineInstall = true;
            args = stripArguments( args, x, 1 );
        }
    }
    
    // Forcing only makes sense when there is an archive to extract the engine from.
    if( forceEngineInstall && singleFileInstall==false )
        exitWithError( -1, "forced engine install can only be run from source media" );
    
    // setup cache:
    // get engine location where we will put componentry
    String clHome = null;
    // The switch and its value are both removed from args; a switch given as the last argument has
    // no value and ends the boot.
    for( int x=0; x<args.length; x++ )
    {
        if( args[x].equals(FORCE_CL_CMD_TAG) )
        {
            if( args.length > x+1 )
            {
                clHome = CoreFileUtils.normalizeFileName( args[x+1] );
                args = stripArguments( args, x, 2 );
            }
            else
                exitWithError( -1, "path for engine home not specified" );
        }
    }
        
    // check again for what to use:    
    if( clHome==null || clHome.trim().length()==0 )
    {
        // Second choice after the command line: the engine location from run.inf, taken relative
        // to the archive's directory.
        String centralLocation = bootInf.getEngineLocation();
        if( centralLocation!=null && centralLocation.trim().length()>0 )
            clHome = CoreFileUtils.canonizePath( CoreFileUtils.createFileName( appHome, centralLocation  ) );
    }
    
    // use fallback temp
    if( clHome==null || clHome.trim().length()==0 )
    {
        try
        {
            clHome = CoreFileUtils.normalizeFileName( CoreFileUtils.createTempDir() );
        }
        catch( Exception e ){ if( System.getProperty(DEBUG_TAG)!=null ) e.printStackTrace(); clHome=null; }
    }
    
    // This is reached only if a temp directory could not be created either.
    if( clHome==null || clHome.trim().length()==0 )
        exitWithError( -1, "could not determine central location: use \"" + FORCE_CL_CMD_TAG + "\" to set manually" );
    
    // get data location also
    String dataHome = null;
    // Stops at the first -datahome that yields a non-blank path; later copies of the switch stay
    // in args.
    for( int x=0; (dataHome==null || dataHome.trim().length()==0) && x<args.length; x++ )
    {
        if( args[x].equals(FORCE_DATA_CMD_TAG) )
        {
            if( args.length > x+1 )
            {
                dataHome = CoreFileUtils.normalizeFileName( args[x+1] );
                args = stripArguments( args, x, 2 );
            }
            else
                exitWithError( -1, "path for install data home not specified" );
        }
    }
    
    // use fallback dir
    if( dataHome==null || dataHome.trim().length()==0 )
    {
        try
        {
            dataHome = CoreFileUtils.normalizeFileName( CoreFileUtils.createTempDir() );
        }
        catch( Exception e ){ if( System.getProperty(DEBUG_TAG)!=null ) e.printStackTrace(); dataHome=null; }
    }
    
    if( dataHome==null || dataHome.trim().length()==0 )
        exitWithError( -1, "could not determine install data location: use \"" + FORCE_DATA_CMD_TAG + "\" to set manually" );
        
    // init setup cache
    SetupCache.createSetupCache( clHome, dataHome, engineVersionPath, appHome, appJarName, installHome );
    SetupCache cache = SetupCache.getSetupCache();
    String engineJarPath = cache.getEngineJar();
        
    // check that target locations exist
    if( new File(clHome).exists()==false )
    {
        // Only a single-file install may create a missing engine home, because only then is there
        // an archive to fill it from.
        if( singleFileInstall )
        {
            try
            {
                CoreFileUtils.createDirs( new File(clHome) );
            }
            catch( Exception e )
            {
                exitWithError( -1, "could not create engine location: " + clHome, e );
            }
        }
        else // doesn't exist, and source media invalid
            exitWithError( -1, "engine is missing (" + clHome + "): run installation from source media" );
    }
    
    // track the validated libraries to build the classpath for the ISMPClassLoader
    Vector libs = new Vector();
    
    // get engine
    if( singleFileInstall )
    {
        // extract engine
        try
        {
            // The relative jar path comes from the resource cache, so this branch runs only when
            // res has been created.
            EngineUtils.installEngine( appJarName, engineVersionPath, relEngineJarPath, forceEngineInstall, engineJarPath );
        }
        catch( Exception e )
        {
            exitWithError( -1, "could not install engine jar", e );
        }
    }
    else if( new File(engineJarPath).exists()==false ) // there should be an engine if we are installing from media
    {
        exitWithError( -1, "run installation from source media: engine is missing: " + engineJarPath );
    }
    // The engine jar is always the first entry in libs and so comes first among the libraries
    // appended to the loader.
    libs.addElement( engineJarPath );
    
    // extract any engine extensions
    Vector extensionPaths = new Vector();
    
    // In a single-file install an extension that fails to extract is reported and skipped rather
    // than ending the boot; in a staged install an extension is kept only if its file already
    // exists.
    for( int x=0; x < bootInf.getExtensionJarCount(); x++ )
    {
        String extRelPath = bootInf.getRelativeExtensionJar(x);
        String absExtPath = cache.getEngineExtensionJar(extRelPath);
        
        if( singleFileInstall )
        {
            String relExtPath = res.getRelEngineExtensionJarPath(extRelPath);
            
            try
            {
                // extract extension
                EngineUtils.installEngineExtension( engineVersionPath, appJarName, relExtPath, absExtPath );
                extensionPaths.addElement(absExtPath);
                libs.addElement(absExtPath);
            }
            catch( IOException e )
            {
                if( System.getProperty(DEBUG_TAG)!=null )
                {
                    System.err.println( "could not install engine extension (" + relExtPath + ")" );
                    e.printStackTrace();
                }
                else
                    System.err.println( "could not install engine extension (" + relExtPath + "): run with \"" + DEBUG_TAG + "\" for more information" );
            }
        }
        else if( new File(absExtPath).exists() )
        {
            extensionPaths.addElement(absExtPath);
            libs.addElement(absExtPath);
        }
        else
        {
            if( System.getProperty(DEBUG_TAG)!=null )
                System.err.println( "invalid installed engine extension: " + absExtPath );
        }
    }
    // copy engine extension paths into array
    String[] engineExtensions = new String[extensionPaths.size()];
    extensionPaths.copyInto(engineExtensions);

    // install data
    if( installEngineOnly == false )
    {
        // look for additional search paths
        for( int x=0; x<args.length; x++ )
        {
            if( args[x].equals(ADD_SEARCH_PATH_TAG) )
            {
                if( args.length > x+1 )
                {
                    String search = args[x+1];
                    // Passing x-- removes the switch and its value and steps back, so the next
                    // pass reads whatever moved into position x; with [-searchpath, a,
                    // -searchpath, b] both lists are processed.
                    args = stripArguments( args, x--, 2 );
                    processSearchPath( search, cache, libs );
                }
                else
                    exitWithError( -1, "search path not specified" );
            }
        }
        
        // always add the default install data directory, if present
        String defaultInstallDataDir = cache.getDefaultInstallDataSearchPath();
        File defaultDataDir = new File(defaultInstallDataDir);
        if(defaultDataDir.exists() && defaultDataDir.isDirectory())
            processSearchPath( defaultInstallDataDir, cache, libs );
        
        if( singleFileInstall )
        {
            // install data files
            for( int x=0; x<rootCount; x++ )
            {
                String uuid = bootInf.getInstallDataUUID(x);
                String version = bootInf.getInstallDataVersion(x);
                
                // Data that the cache already reports as available for this UUID and version is
                // not extracted again.
                if( cache.isInstallDataAvailable(uuid,version)==false )
                {
                    String destDir = CoreFileUtils.normalizeFileName( cache.getInstallDataHome( uuid, version ) );
                    String relInstallDataPath = res.getRelInstallDataPath( uuid, version );
                    
                    // A failed unpack is fatal here because the start class depends on this
                    // product's data.
                    if( unpackInstallData( appJarName, relInstallDataPath, destDir, libs )==false )
                    {
                        exitWithError( -1, "could not unpack install data (" + uuid + "[" + version + "]): run with \"" + DEBUG_TAG + "\" for more information" );
                    }
                }
            }
        }
        else // no need for install data preprocessing...just stage it!
        {
            // set root install data directory, as explicitly set.
            if( additionalRoot == null )
                exitWithError( -1, "root location data not set" );
            
            // In a staged install the root data is used where it lies: it is registered with the
            // cache and its data file is added to the libraries.
            if( new File(additionalRoot).exists() )
            {
                cache.addInstallDataHome( rootProductUUID, rootProductVersion, additionalRoot );
                libs.addElement( cache.getInstallDataFileName( rootProductUUID, rootProductVersion ) );
            }
            else
                exitWithError( -1, "could not locate root data location (" + additionalRoot + ")" );
        }
    }
    
    // always store media home, unless spanning
    if( bootInf.isSpanned() == false )
        System.setProperty( "is.media.home", cache.getInstallDataFileName(rootProductUUID, rootProductVersion) );
    
    URL engineClassURL = null;
    try
    {
        // A failure here is not fatal; the loader is then built with no initial entries, as the
        // else branch shows.
        engineClassURL = ISMPClassLoader.createLibraryURL( cache.getClassHomePath() );
    }
    catch( IOException e )
    {
        if( System.getProperty(DEBUG_TAG)!=null )
            e.printStackTrace();
    }
    
    ISMPClassLoader loader = null;
    if( engineClassURL != null )
    {
        // The parent is the loader of BootMain. Without a class home URL, the loader starts with no
        // entries.
        loader   = new ISMPClassLoader( new URL[]{engineClassURL}, BootMain.class.getClassLoader() );
    }
    else
    {
        loader = new ISMPClassLoader( new URL[0], BootMain.class.getClassLoader() );
    }
    
    // handle additional classpath entries
    int count = bootInf.getAdditionalClassPathCount();
    // Additional class path entries are appended before the collected libraries and are only
    // checked for existence; problems are reported on standard output without stopping the boot.
    for( int i=0; i<count; i++)
    {
        String cp = bootInf.getAdditionalClassPath(i);
        
        if(cp != null && cp.trim().length() > 0)
        {
            File cpFile = new File(cp);
            if(cpFile.exists())
            {
                try
                {
                    loader.appendLibs(new String[] {cp});
                }
                catch(IOException ioe)
                {
                    System.out.println("Additional class path caused exception: " + cp);
                }
            }
            else
                System.out.println("Additional class path file not found: " + cp);
        }
    }
    
    // set the classpath before trying to get the main class
    if( installEngineOnly==false )
    {
        // Engine-only runs skip this block, so the boot ends with the engine installed and no
        // class loaded.
        try
        {
            // set classpath
            int y = 0;
            String[] libDirs = new String[libs.size()];
            for( y=0; y<libDirs.length; y++ )
                libDirs[y] = (String)libs.elementAt(y);
            loader.appendLibs( libDirs );
            
            // execute with loader
            Object target = loader.loadClass(startClass).newInstance();
            if(target instanceof Bootstrap)
            {
                // By now args holds only the arguments that were not taken as boot switches.
                BootstrapInfo info = new BootstrapInfo( bootInf, rootProductUUID, rootProductVersion, args );
                ((Bootstrap)target).startup( info );
            }
            else
                exitWithError( -1, "start class (" + startClass + ") not instance of Bootstrap" );
        }
        catch( Exception e )
        {
            exitWithError( -1, "could not utilize start class: " + startClass, e );
        }
    }
}

/**
 * Prints the message to standard error and exits the JVM; callers rely on it not returning, for
 * example bootInf is used right after the check that it is not null.
 */
private static void exitWithError( int exitCode, String msg )
{
    System.err.println( msg );
    System.exit(exitCode);
}

/**
 * Same as above, with the stack trace printed only when the debug property is set.
 */
private static void exitWithError( int exitCode, String msg, Exception e )
{
    System.err.println( msg );
    if( System.getProperty(DEBUG_TAG) != null )
        e.printStackTrace();
    System.exit(exitCode);
}

/**
 * Splits on ';' whatever the platform path separator is; each existing directory adds its install
 * data files to libs and is registered with the cache as a search path, while other entries are
 * reported and skipped.
 */
private static void processSearchPath( String searchPaths, SetupCache cache, Vector libs )
{
    StringTokenizer st2 = new StringTokenizer( searchPaths, ";" );
    while( st2.hasMoreTokens() )
    {                            
        String search = st2.nextToken();
        String normalizedSearchPath = CoreFileUtils.normalizeFileName(search);
        File searchFile = new File( normalizedSearchPath );
        
        // only existing directories are searched
        if( searchFile.exists()==false || searchFile.isDirectory()==false )
        {
            System.out.println( "invalid search path: " + normalizedSearchPath );
        }
        else
        {
            String[] installDataFiles = SetupCache.availableInstallDataFiles(normalizedSearchPath);
            for( int i=0; installDataFiles!=null && i<installDataFiles.length; i++ )
                libs.addElement( installDataFiles[i] );

            cache.addInstallDataSearchPath(normalizedSearchPath);
        }
    }
}

/**
 * Extracts assembly.dat and the optional resource.map of one product from the folder path inside
 * the archive into targetPath. It returns false instead of throwing, so the caller can exit with
 * its own message.
 */
private static boolean unpackInstallData( String jarFileName, String path, String targetPath, Vector libs )
{
    boolean success = true;
    
    try
    {
        String target = CoreFileUtils.appendSeparator(targetPath) + BootResourceCache.INSTALL_DATA_FILE;
        String resourceMapTarget = CoreFileUtils.appendSeparator(targetPath) + BootResourceCache.RESOURCE_MAP_FILE;

        // ensure we have a clean target if we are extracting data
		File targetFile = new File(target);
	    File resourceMapTargetFile = new File(resourceMapTarget);
            
        // Old copies are deleted first, so a failed extraction does not leave the previous data in
        // place to be picked up.
        if(targetFile.exists() && targetFile.delete() == false)
            throw new IOException( "could not delete install data file: " + target );
        if(resourceMapTargetFile.exists() && resourceMapTargetFile.delete() == false)
            throw new IOException( "could not delete resource map file: " + resourceMapTarget );
        
        // unpack data
        String archivePath = CoreFileUtils.appendSeparator(path) + BootResourceCache.INSTALL_DATA_FILE;
        String mapArchivePath = CoreFileUtils.appendSeparator(path) + BootResourceCache.RESOURCE_MAP_FILE;

        try
        {
            BootResourceCache.extractResourceFromArchive( jarFileName, archivePath, target );
            // The data file is added to libs only after it has been extracted.
            libs.addElement( target );
        }
        catch(IOException ioe)
        {
            // The extraction error is replaced by one that names the archive entry that could not
            // be read.
            throw new IOException( "could not locate install data file: " + archivePath );
        }
        
        // the resource map is optional, so failures to unpack it are ignored
        try
        {
            BootResourceCache.extractResourceFromArchive( jarFileName, mapArchivePath, resourceMapTarget );
        }
        catch( IOException ioe )
        {
        }
    }
    catch( Exception e )
    {
        success = false;
        if( System.getProperty(DEBUG_TAG) != null )
        {
            System.err.println( "could not unpack assembly (" + path + ") to target (" + targetPath +")" );
            e.printStackTrace();
        }
    }
    
    return success;
}

/**
 * Returns a new array without numToStrip entries starting at index; if the inputs are invalid or
 * the range runs past the end, the original array is returned. For example, stripping index 1,
 * count 2 from [a,b,c,d] copies a and then d, giving [a,d].
 */
private static String[] stripArguments( String[] args, int index, int numToStrip )
{
    String[] newArgs = args;
    
    if( args!=null && args.length>0 && numToStrip>0 && index>=0 )
    {
        // Removing every entry gives an empty array rather than null.
        if( index==0 && numToStrip==args.length )
            newArgs = new String[0];
        else if( index+numToStrip <= args.length )
        {
            newArgs = new String[args.length-numToStrip];
            System.arraycopy( args, 0, newArgs, 0, index );
            if( index+numToStrip < args.length )
                System.arraycopy( args, index+numToStrip, newArgs, index, args.length-(index+numToStrip) );
        }
    }
    
    return newArgs;
}

}
