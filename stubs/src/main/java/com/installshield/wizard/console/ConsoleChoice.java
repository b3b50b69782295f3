package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;

/**
 * Stand-in for the wizard engine's console choice: shows its caption, lists the options
 * numbered, the selected one marked, and reads the number of one; an empty line keeps the
 * selection. It offers single selection only.
 */
public class ConsoleChoice
{
	private String[] options = new String[0];
	private int selected = -1;
	private String caption = "";

	public void setCaption( String caption )
	{
		this.caption = caption;
	}

	public void setOptions( String[] options )
	{
		this.options = options;
	}

	public void setMultiSelect( boolean multiSelect )
	{
	}

	public void setSelected( int index )
	{
		selected = index;
	}

	public int getSelectedIndex()
	{
		return selected;
	}

	public void consoleInteraction( TTYDisplay tty )
	{
		while ( true )
		{
			tty.printLine( caption );
			for ( int i = 0; i < options.length; i++ )
			{
				tty.printLine( ( i == selected ? "[X] " : "[ ] " ) + ( i + 1 ) + " - " + options[i] );
			}
			String answer = tty.prompt( "Enter the number of your choice:", "" ).trim();
			if ( answer.length() == 0 )
			{
				return;
			}
			try
			{
				int index = Integer.parseInt( answer ) - 1;
				if ( index >= 0 && index < options.length )
				{
					selected = index;
					return;
				}
			}
			catch ( NumberFormatException e )
			{
			}
			tty.printLine( "Please enter a number from 1 to " + options.length + "." );
		}
	}
}
