package com.installshield.util;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

/**
 * Stand-in for the wizard engine's terminal, over standard input and output.
 */
public class TTYDisplay
{
	private BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );

	public void printLine( String line )
	{
		System.out.println( line );
	}

	public void printLine()
	{
		System.out.println();
	}

	/**
	 * Shows the label and the default, and returns the line typed, or the default for an empty
	 * line. At the end of the input it throws, since no answer can come any more.
	 */
	public String prompt( String label, String defaultValue )
	{
		System.out.print( label + ( defaultValue.length() > 0 ? " [" + defaultValue + "] " : " " ) );
		System.out.flush();
		String line;
		try
		{
			line = in.readLine();
		}
		catch ( IOException e )
		{
			throw new UncheckedIOException( e );
		}
		if ( line == null )
		{
			throw new UncheckedIOException( new EOFException( "end of input at: " + label ) );
		}
		return line.length() == 0 ? defaultValue : line;
	}
}
