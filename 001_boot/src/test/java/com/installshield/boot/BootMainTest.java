/*
 * Each test builds a setup jar in a temporary folder, starts a child JVM on it with java run and
 * launcher switches, and checks the exit status, the printed text and the files left behind. The
 * archive holds run.inf, an engine jar whose only class is Engine, and one assembly.dat. Engine
 * prints the root id, version, assembly name and arguments, so one output line shows what the
 * launcher handed over and which install data it found. The static helpers below also build
 * archives and inf bytes for the other tests of this package.
 */
package com.installshield.boot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the launcher as a user does, "java run ...", in a child JVM, on setup archives built here.
 */
public class BootMainTest
{
	/**
	 * Root id and version of every test archive; the data entries and the expected output paths
	 * are built from them.
	 */
	static final String UUID = "5a1e";
	static final String VERSION = "2.1";

	/** The engine of the test archives: prints what the launcher handed it. */
	public static class Engine implements Bootstrap
	{
		public void startup( BootstrapInfo info )
		{
			try
			{
				// is.media.home names the install data the launcher chose; its assembly name,
				// Product, Searched or Installed, tells the tests which copy that was.
				String name = AssemblyInf.createAssemblyInf( System.getProperty( "is.media.home" ) ).getAssemblyName();
				System.out.println( info.getRootUUID() + " " + info.getRootVersion() + " " + name + " " + Arrays.toString( info.getArgs() ) );
			}
			catch ( IOException e )
			{
				// startup declares no checked exceptions, so a read failure is rethrown unchecked.
				throw new RuntimeException( e );
			}
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bootsSetupArchiveWithSwitchesStripped()
		throws Exception
	{
		File jar = setupJar( singleFileInf() );

		// The switches and their values are mixed in with the plain arguments a and b; only a and
		// b are expected to reach the engine, and the engine and data to land under the given
		// homes.
		String out = run( 0, "-cp", classPath( jar ), "run", "-enginehome", path( "eng" ), "a", "-datahome", path( "dat" ), "b" );

		assertTrue( out, out.contains( UUID + " " + VERSION + " Product [a, b]" ) );
		assertTrue( new File( path( "eng" ), "engine/6.0/engine.jar" ).isFile() );
		assertTrue( new File( path( "dat" ), "data/" + UUID + "/" + VERSION + "/assembly.dat" ).isFile() );
	}

	@Test
	public void installsEngineOnlyAndExtractsAgainOnlyWhenForced()
		throws Exception
	{
		File jar = setupJar( singleFileInf() );
		File engine = new File( path( "eng" ), "engine/6.0/engine.jar" );

		String out = run( 0, "-cp", classPath( jar ), "run", "-installengine", "-enginehome", path( "eng" ) );
		assertFalse( out, out.contains( "Product" ) );
		byte[] extracted = Files.readAllBytes( engine.toPath() );
		assertArrayEquals( engineJar(), extracted );

		// A one-byte engine shows whether a later run extracts again: without -force it stays,
		// with -force the archive's bytes come back.
		Files.write( engine.toPath(), new byte[] { 1 } );
		run( 0, "-cp", classPath( jar ), "run", "-installengine", "-enginehome", path( "eng" ) );
		assertEquals( 1, engine.length() );
		run( 0, "-cp", classPath( jar ), "run", "-installengine", "-force", "-enginehome", path( "eng" ) );
		assertArrayEquals( extracted, Files.readAllBytes( engine.toPath() ) );
	}

	@Test
	public void searchPathSuppliesInstallData()
		throws Exception
	{
		File jar = setupJar( singleFileInf() );
		write( new File( path( "search" ), UUID + "/" + VERSION + "/assembly.dat" ), assemblyDat( "Searched" ) );

		// The install data is expected to come from the search path, with nothing copied into the
		// data home.
		String out = run( 0, "-cp", classPath( jar ), "run", "-searchpath", path( "search" ), "-enginehome", path( "eng" ), "-datahome", path( "dat" ) );

		assertTrue( out, out.contains( " Searched []" ) );
		assertFalse( new File( path( "dat" ), "data/" + UUID ).exists() );
	}

	@Test
	public void debugPrintsRunInf()
		throws Exception
	{
		File jar = setupJar( singleFileInf() );

		// -Dis.debug=1 goes before -cp so that it sets a system property of the child instead of
		// reaching run as an argument.
		String out = run( 0, "-Dis.debug=1", "-cp", classPath( jar ), "run", "-installengine", "-enginehome", path( "eng" ) );

		assertTrue( out, out.contains( "*** START BOOTINF (archive:" + jar.getPath() + "+/run.inf) ***" ) );
		assertTrue( out, out.contains( "ROOT_UUID: " + UUID + "\n" ) );
	}

	@Test
	public void runInfBesideArchiveBootsInstalledEngine()
		throws Exception
	{
		File jar = setupJar( singleFileInf() );
		// run.inf beside the jar points at an engine under media/installed, while the jar keeps
		// its own run.inf; the Installed output shows that the file beside it is the one used. The
		// first run fails because nothing is installed there yet.
		write( new File( jar.getParentFile(), "run.inf" ), infBytes( installedInf() ) );
		new File( path( "media/installed" ) ).mkdirs();

		String out = run( 255, "-cp", classPath( jar ), "run" );
		assertTrue( out, out.contains( "run installation from source media: engine is missing: " ) );

		write( new File( path( "media/installed" ), "engine/6.0/engine.jar" ), engineJar() );
		write( new File( path( "media/installed" ), "data/assembly.dat" ), assemblyDat( "Installed" ) );
		out = run( 0, "-cp", classPath( jar ), "run", "x" );
		assertTrue( out, out.contains( UUID + " " + VERSION + " Installed [x]" ) );
	}

	@Test
	public void errorsEndWithMessageAndStatus255()
		throws Exception
	{
		// Only the launcher classes are on the class path, so there is no run.inf to find.
		assertTrue( run( 255, "-cp", classes(), "run" ).contains( "cannot find \"run.inf\"" ) );

		String cp = classPath( setupJar( installedInf() ) );
		// installedInf has an empty install resource path, which is expected to make -force an
		// error.
		assertTrue( run( 255, "-cp", cp, "run", "-force" ).contains( "forced engine install can only be run from source media" ) );

		cp = classPath( setupJar( singleFileInf() ) );
		assertTrue( run( 255, "-cp", cp, "run", "-enginehome" ).contains( "path for engine home not specified" ) );
	}

	private BootInf singleFileInf()
	{
		BootInf inf = new BootInf();
		inf.setStartClass( Engine.class.getName() );
		inf.setInstallResourcePath( "setup" );
		inf.setRootUUID( UUID );
		inf.setRootVersion( VERSION );
		inf.addInstallData( UUID, VERSION );
		return inf;
	}

	/** An engine installed under "installed", beside the archive. */
	private BootInf installedInf()
	{
		// Starts from singleFileInf and moves the engine and root data out of the archive; the
		// tests lay them out under media/installed, beside setup.jar.
		BootInf inf = singleFileInf();
		inf.setInstallResourcePath( "" );
		inf.setEngineLocation( "installed" );
		inf.setRootDataLocation( "installed/data" );
		return inf;
	}

	private File setupJar( BootInf inf )
		throws IOException
	{
		// Every call writes the same media/setup.jar, so a test that builds two archives replaces
		// the first.
		File jar = new File( path( "media" ), "setup.jar" );
		write( jar, zip( new String[] { "run.inf", "setup/engine/engine.jar", "setup/data/" + UUID + "/" + VERSION + "/assembly.dat" },
			new byte[][] { infBytes( inf ), engineJar(), assemblyDat( "Product" ) } ) );
		return jar;
	}

	private byte[] engineJar()
		throws IOException
	{
		// Engine's class file is copied out of the test's own class path into a jar, so the
		// archive carries a start class the child can load.
		String entry = Engine.class.getName().replace( '.', '/' ) + ".class";
		InputStream in = Engine.class.getClassLoader().getResourceAsStream( entry );
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CoreFileUtils.copy( in, bytes );
		in.close();
		return zip( new String[] { entry }, new byte[][] { bytes.toByteArray() } );
	}

	/**
	 * An assembly.dat is a zip with one assembly.inf entry; name is what Engine prints, telling
	 * the copies apart.
	 */
	static byte[] assemblyDat( String name )
		throws IOException
	{
		AssemblyInf inf = new AssemblyInf();
		inf.setAssemblyUUID( UUID );
		inf.setAssemblyVersion( VERSION );
		inf.setAssemblyName( name );
		return zip( new String[] { "assembly.inf" }, new byte[][] { infBytes( inf ) } );
	}

	static byte[] infBytes( CoreMetaInf inf )
		throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inf.write( bytes );
		return bytes.toByteArray();
	}

	static byte[] zip( String[] names, byte[][] contents )
		throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream( bytes );
		for ( int i = 0; i < names.length; i++ )
		{
			ZipEntry entry = new ZipEntry( names[i] );
			entry.setTime( 0 ); // the same bytes each time, whatever the clock says
			zip.putNextEntry( entry );
			zip.write( contents[i] );
		}
		zip.close();
		return bytes.toByteArray();
	}

	static void write( File file, byte[] contents )
		throws IOException
	{
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream( file );
		out.write( contents );
		out.close();
	}

	private String path( String name )
	{
		return new File( tmp.getRoot(), name ).getPath();
	}

	private String classes()
	{
		// The location Bootstrap was loaded from, which gives the child the launcher classes.
		return Bootstrap.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	}

	private String classPath( File jar )
	{
		return jar.getPath() + File.pathSeparator + classes();
	}

	/** Runs java with the arguments, checks the exit status and returns what it printed. */
	private String run( int status, String... args )
		throws Exception
	{
		List command = new ArrayList();
		command.add( System.getProperty( "java.home" ) + "/bin/java" );
		// Recent runtimes refuse to install a security manager at run time unless this is set.
		command.add( "-Djava.security.manager=allow" );
		command.addAll( Arrays.asList( args ) );
		// Errors are merged into the output stream, so messages from either stream end up in the
		// returned text.
		Process process = new ProcessBuilder( command ).directory( tmp.getRoot() ).redirectErrorStream( true ).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The output is read to its end before waitFor, so the child never blocks on a full pipe.
		CoreFileUtils.copy( process.getInputStream(), out );
		assertEquals( out.toString(), status, process.waitFor() );
		return out.toString();
	}
}
