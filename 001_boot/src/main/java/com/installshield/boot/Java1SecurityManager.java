package com.installshield.boot;

/**
 * The fallback for runtimes without the Java 2 security classes: it allows each check of the
 * Java 1 security manager that the installer goes through.
 */
public class Java1SecurityManager extends SecurityManager
{
	public void checkRead( String file )
	{
	}

	public void checkWrite( String file )
	{
	}

	public void checkDelete( String file )
	{
	}

	public void checkCreateClassLoader()
	{
	}

	public void checkSetFactory()
	{
	}

	public void checkPropertiesAccess()
	{
	}

	public void checkPropertyAccess( String key )
	{
	}

	public void checkExit( int status )
	{
	}
}
