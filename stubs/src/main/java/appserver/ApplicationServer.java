package appserver;

import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Stand-in for the application server, a host that can't be had here. It serves the JMX view the
 * dialogs read over an RMI connector: one Server MBean, a VirtualHost MBean for each virtual host
 * and an Application MBean for each deployed application, all in the domain "WebSphere". It
 * deploys nothing.
 *
 * usage: ApplicationServer PORT CELL NODE SERVER [VHOST,VHOST... [APP,APP...]]
 */
public class ApplicationServer
{
	public interface ResourceMBean
	{
	}

	public static class Resource implements ResourceMBean
	{
	}

	private Registry registry;
	private JMXConnectorServer connectorServer;

	public static void main( String[] args )
		throws Exception
	{
		if ( args.length < 4 )
		{
			System.err.println( "usage: ApplicationServer PORT CELL NODE SERVER [VHOST,VHOST... [APP,APP...]]" );
			System.exit( 1 );
		}
		start( Integer.parseInt( args[0] ), args[1], args[2], args[3],
			args.length > 4 ? args[4].split( "," ) : new String[0],
			args.length > 5 ? args[5].split( "," ) : new String[0] );
		System.out.println( "application server " + args[3] + " serving on 127.0.0.1:" + args[0] );
		Thread.currentThread().join();
	}

	public static ApplicationServer start( int port, String cell, String node, String server, String[] virtualHosts, String[] applications )
		throws IOException, JMException
	{
		// every object exported from here on names the loopback address to its clients
		System.setProperty( "java.rmi.server.hostname", "127.0.0.1" );

		MBeanServer mbeans = MBeanServerFactory.newMBeanServer();
		mbeans.registerMBean( new Resource(), new ObjectName( "WebSphere:type=Server,cell=" + cell + ",node=" + node + ",name=" + server ) );
		for ( int i = 0; i < virtualHosts.length; i++ )
		{
			mbeans.registerMBean( new Resource(), new ObjectName( "WebSphere:type=VirtualHost,name=" + virtualHosts[i] ) );
		}
		for ( int i = 0; i < applications.length; i++ )
		{
			mbeans.registerMBean( new Resource(), new ObjectName( "WebSphere:type=Application,name=" + applications[i] ) );
		}

		ApplicationServer appServer = new ApplicationServer();
		appServer.registry = LocateRegistry.createRegistry( port );
		appServer.connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
			new JMXServiceURL( "service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi" ), null, mbeans );
		appServer.connectorServer.start();
		return appServer;
	}

	public void stop()
		throws IOException
	{
		connectorServer.stop();
		UnicastRemoteObject.unexportObject( registry, true );
	}
}
