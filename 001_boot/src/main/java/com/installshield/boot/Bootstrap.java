package com.installshield.boot;

/**
 * The start class named in run.inf; BootMain creates it with its no-argument constructor.
 */
public interface Bootstrap
{
	public void startup( BootstrapInfo info );
}
