/*
 * Checks that run.inf and assembly.inf read back as written, compared through toString, from a
 * stream, a URL, a jar holding assembly.inf or a folder holding it. It also checks how read treats
 * gaps and blanks in numbered entries.
 */
package com.installshield.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetaInfTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runInfReadsBackFromStreamAndUrl()
		throws Exception
	{
		BootInf inf = new BootInf();
		inf.setInstallResourcePath( "setup" );
		inf.setEngineLocation( "eng" );
		inf.addExtensionJar( "x.jar" );
		inf.addAdditionalClassPath( "lib" );
		inf.addInstallData( "u1", "1.0" );
		// A product with no version.
		inf.addInstallData( "u2", null );
		inf.setRootUUID( "u1" );
		inf.setRootVersion( "1.0" );
		inf.setSpanned( true );
		byte[] written = BootMainTest.infBytes( inf );
		File file = new File( tmp.getRoot(), "run.inf" );
		BootMainTest.write( file, written );

		// The same bytes go through both CoreMetaInf constructors, the stream one and the URL one.
		assertEquals( inf.toString(), new BootInf( new ByteArrayInputStream( written ) ).toString() );
		assertEquals( inf.toString(), new BootInf( file.toURI().toURL() ).toString() );
	}

	@Test
	public void assemblyInfReadsBackFromJarAndDirectory()
		throws Exception
	{
		AssemblyInf inf = new AssemblyInf();
		inf.setAssemblyUUID( "u1" );
		inf.setAssemblyName( "Product" );
		inf.setInstallPrecedence( 3 );
		inf.addDependency( "d1", "2.0", null );
		File jar = new File( tmp.getRoot(), "assembly.dat" );
		BootMainTest.write( jar, BootMainTest.zip( new String[] { "assembly.inf" }, new byte[][] { BootMainTest.infBytes( inf ) } ) );
		BootMainTest.write( new File( tmp.getRoot(), "assembly.inf" ), BootMainTest.infBytes( inf ) );

		assertEquals( inf.toString(), AssemblyInf.createAssemblyInf( jar.getPath() ).toString() );
		assertEquals( inf.toString(), AssemblyInf.createAssemblyInf( tmp.getRoot().getPath() ).toString() );
		try
		{
			// An empty folder has no assembly.inf, so FileNotFoundException is expected.
			AssemblyInf.createAssemblyInf( tmp.newFolder().getPath() );
			fail();
		}
		catch ( FileNotFoundException e )
		{
		}
	}

	@Test
	public void readSkipsBlankEntriesAndWriteRenumbers()
		throws Exception
	{
		Properties settings = new Properties();
		// The counts promise more entries than are usable: EXT_JAR.1 is absent and DATA.0 is
		// blank.
		settings.put( "EXT_JAR_COUNT", "3" );
		settings.put( "EXT_JAR.0", "a.jar" );
		settings.put( "EXT_JAR.2", "c.jar" );
		settings.put( "DATA_COUNT", "2" );
		settings.put( "DATA.0", " " );
		settings.put( "DATA.1", "u1" );
		BootInf inf = new BootInf();
		inf.read( settings );

		BootInf back = new BootInf( new ByteArrayInputStream( BootMainTest.infBytes( inf ) ) );
		// Only the usable entries are written back, renumbered from 0: c.jar moves to index 1, and
		// u1, given no version, reads back with an empty one.
		assertEquals( 2, back.getExtensionJarCount() );
		assertEquals( "c.jar", back.getRelativeExtensionJar( 1 ) );
		assertEquals( 1, back.getInstallDataCount() );
		assertEquals( "", back.getInstallDataVersion( 0 ) );
	}
}
