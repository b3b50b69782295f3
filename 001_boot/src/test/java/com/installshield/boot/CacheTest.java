/*
 * Runs BootResourceCache and SetupCache in this JVM: reading, checking and deleting resources of
 * archives and directories, and where SetupCache finds install data and engine extensions. Paths
 * are passed with stray trailing separators to check that they come back in one form.
 */
package com.installshield.boot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.boot.streamhandler.ISMPURLStreamHandlerFactory;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SetupCache and BootResourceCache in this JVM, with the "archive" protocol set as run.main sets it.
 */
public class CacheTest
{
	static
	{
		// The runtime accepts a stream handler factory once per JVM and throws on a second call;
		// this block sets it before any test opens an archive URL.
		URL.setURLStreamHandlerFactory( new ISMPURLStreamHandlerFactory() );
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resourcesComeOutOfArchivesWhosePathNeedsEscapes()
		throws Exception
	{
		// The folder name holds each character encodeArchiveURLPath escapes, plus '+', which the
		// handler keeps as it is.
		File jar = new File( tmp.newFolder( "a b#c%d?e+f" ), "setup.jar" );
		byte[] data = { 1, 2, 3 };
		BootMainTest.write( jar, BootMainTest.zip( new String[] { "setup/x.dat" }, new byte[][] { data } ) );
		File target = new File( tmp.getRoot(), "new/dir/x.dat" );

		BootResourceCache.extractResourceFromArchive( jar.getPath(), "setup/x.dat", target.getPath() );
		assertArrayEquals( data, Files.readAllBytes( target.toPath() ) );
		// A leading '/' and a backslash in the entry name are expected to be cleaned away.
		assertTrue( BootResourceCache.resourceExistsInArchive( jar.getPath(), "/setup\\x.dat" ) );
		assertFalse( BootResourceCache.resourceExistsInArchive( jar.getPath(), "setup/missing.dat" ) );
		// A directory serves as an archive too: the file extracted above is found in it.
		assertTrue( BootResourceCache.resourceExistsInArchive( tmp.getRoot().getPath(), "new/dir/x.dat" ) );

		// The jar was opened by the calls above, yet it is expected to be deleted.
		assertTrue( BootResourceCache.deleteAccessedArchive( jar.getPath() ) );
		assertFalse( jar.exists() );
		assertFalse( BootResourceCache.resourceExistsInArchive( jar.getPath(), "setup/x.dat" ) );
	}

	@Test
	public void installDataHomeIsRegisteredThenSearchedThenDefault()
		throws Exception
	{
		File search = tmp.newFolder( "search" );
		BootMainTest.write( new File( search, "u1/1.0/assembly.dat" ), new byte[0] );
		new File( search, "u1/2.0" ).mkdirs();
		File registered = tmp.newFolder( "registered" );
		new File( registered, "resource.map" ).createNewFile();
		SetupCache cache = SetupCache.createTestSetupCache( "central", "data", "6.0", null, null, "home" );

		// Only u1/1.0 counts, as u1/2.0 holds no assembly.dat; a missing folder gives an empty
		// list, not an error.
		assertEquals( 1, SetupCache.availableInstallDataFiles( search.getPath() + "//" ).length );
		assertEquals( 0, SetupCache.availableInstallDataFiles( "missing" ).length );
		assertEquals( "data/data/u1/1.0/assembly.dat", cache.getInstallDataFileName( "u1", "1.0" ) );
		assertFalse( cache.isInstallDataAvailable( "u1", "1.0" ) );

		cache.addInstallDataSearchPath( search.getPath() + "\\" );
		assertTrue( cache.isInstallDataAvailable( "u1", "1.0" ) );
		// The search path folder is returned for 2.0 although it has no assembly.dat; it also has
		// no resource.map, hence the null.
		assertEquals( new File( search, "u1/2.0" ).getPath(), cache.getInstallDataHome( "u1", "2.0" ) );
		assertNull( cache.getResourceMapFileName( "u1", "2.0" ) );

		// A registered home wins over the search path and comes back without its trailing '/'.
		cache.addInstallDataHome( "u1", "2.0", registered.getPath() + "/" );
		assertEquals( registered.getPath(), cache.getInstallDataHome( "u1", "2.0" ) );
		assertEquals( new File( registered, "resource.map" ).getPath(), cache.getResourceMapFileName( "u1", "2.0" ) );
		assertEquals( "central/engine/6.0/ext/x.jar", cache.getEngineExtensionJar( "x.jar" ) );

		try
		{
			// Registering a folder that doesn't exist, or asking with a blank id, is expected to
			// throw.
			cache.addInstallDataHome( "u1", "3.0", "missing" );
			fail();
		}
		catch ( IllegalArgumentException e )
		{
		}
		try
		{
			cache.getInstallDataHome( " ", "1.0" );
			fail();
		}
		catch ( IllegalArgumentException e )
		{
		}
	}
}
