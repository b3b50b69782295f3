package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;

/**
 * Stand-in for the wizard engine's console user interface.
 */
public class ConsoleWizardUI
{
	private TTYDisplay tty = new TTYDisplay();

	public TTYDisplay getTTY()
	{
		return tty;
	}
}
