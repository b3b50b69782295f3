package com.installshield.database;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the wizard engine's installer database: the installer variables in a table. A
 * variable that is not set reads as "".
 */
public class ISDatabase
{
	private Map variables = new TreeMap();

	public String getVariableValue( String name )
	{
		String value = (String)variables.get( name );
		return value == null ? "" : value;
	}

	public void setVariableValue( String name, String value )
	{
		variables.put( name, value );
	}

	/**
	 * The variables that are set, one "NAME=value" a line, in the order of their names.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		for ( Object entry : variables.entrySet() )
		{
			buf.append( entry ).append( '\n' );
		}
		return buf.toString();
	}
}
