package com.installshield.util;

/**
 * Stand-in for the wizard engine's string helpers.
 */
public class StringUtils
{
	public static boolean isWhitespace( String text )
	{
		return text.trim().length() == 0;
	}
}
