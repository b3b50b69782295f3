package com.installshield.wizard;

import com.installshield.boot.AssemblyInf;
import com.installshield.boot.Bootstrap;
import com.installshield.boot.BootstrapInfo;
import com.installshield.wizard.service.WizardServices;

import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for the wizard engine, the host program that the launcher starts and that calls the
 * dialog handlers. It is not rebuilt here: startup only shows what the launcher handed it, and
 * the services are the stand-in's.
 */
public class Wizard implements Bootstrap
{
	private WizardServices services = new WizardServices();

	public WizardServices getServices()
	{
		return services;
	}

	public void startup( BootstrapInfo info )
	{
		System.out.println( "root product: " + info.getRootUUID() + " " + info.getRootVersion() );
		try
		{
			System.out.println( "name: " + AssemblyInf.createAssemblyInf( System.getProperty( "is.media.home" ) ).getAssemblyName() );
		}
		catch ( IOException e )
		{
			System.err.println( "cannot read the install data: " + e.getMessage() );
		}
		System.out.println( "arguments: " + Arrays.toString( info.getArgs() ) );
	}
}
