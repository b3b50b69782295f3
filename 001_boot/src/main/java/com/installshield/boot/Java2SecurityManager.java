package com.installshield.boot;

import java.security.Permission;

/**
 * The security manager the installer runs under: an installer reads, writes and deletes files,
 * makes class loaders, sets the URL factory and exits, so every permission is granted.
 */
public class Java2SecurityManager extends SecurityManager
{
	public void checkPermission( Permission perm )
	{
	}

	public void checkPermission( Permission perm, Object context )
	{
	}
}
