package com.installshield.wizard.service;

import com.installshield.database.ISDatabase;

/**
 * Stand-in for the wizard engine's services: the installer variables, messages to the user on
 * standard output and the log on standard error. Strings are not resolved.
 */
public class WizardServices
{
	private ISDatabase database = new ISDatabase();

	public ISDatabase getISDatabase()
		throws ServiceException
	{
		return database;
	}

	public void displayUserMessage( String title, String message, int type )
		throws ServiceException
	{
		System.out.println( title + ": " + message );
	}

	public String resolveString( String text )
	{
		return text;
	}

	public void logEvent( Object source, String type, Throwable error )
	{
		System.err.println( type + " (" + source.getClass().getName() + "): " + error );
	}
}
