/*
 * Entry point that installs a security manager, registers a URL stream handler factory for the
 * whole JVM, then hands the command-line arguments to BootMain.boot.
 */
import com.installshield.boot.BootMain;
import com.installshield.boot.Java1SecurityManager;
import com.installshield.boot.streamhandler.ISMPURLStreamHandlerFactory;

import java.net.URL;

public class run
{
	public static void main( String args[] )
	{
		initializeSecurityManager();
  		URL.setURLStreamHandlerFactory( new ISMPURLStreamHandlerFactory() );
		BootMain.boot( args );
	}
	
	private static void initializeSecurityManager()
	{

		try
		{
			// If AccessController is absent or loading Java2SecurityManager fails, the catch
			// installs Java1SecurityManager instead.
			Class.forName( "java.security.AccessController" );
			SecurityManager mgr = 
				(SecurityManager)Class.forName( "com.installshield.boot.Java2SecurityManager" ).newInstance();
			System.setSecurityManager( mgr );
		}
		catch( Exception e )
		{
			System.setSecurityManager( new Java1SecurityManager() );
		}
	}
}
