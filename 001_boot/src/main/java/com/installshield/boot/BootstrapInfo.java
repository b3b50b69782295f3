package com.installshield.boot;

/**
 * What BootMain hands the start class: run.inf, the root product and the remaining arguments.
 */
public class BootstrapInfo
{
	private BootInf bootInf;
	private String rootUUID;
	private String rootVersion;
	private String[] args;

	public BootstrapInfo( BootInf bootInf, String rootUUID, String rootVersion, String[] args )
	{
		this.bootInf = bootInf;
		this.rootUUID = rootUUID;
		this.rootVersion = rootVersion;
		this.args = args;
	}

	public BootInf getBootInf()
	{
		return bootInf;
	}

	public String getRootUUID()
	{
		return rootUUID;
	}

	public String getRootVersion()
	{
		return rootVersion;
	}

	public String[] getArgs()
	{
		return args;
	}
}
