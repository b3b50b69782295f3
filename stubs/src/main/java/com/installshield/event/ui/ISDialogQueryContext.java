package com.installshield.event.ui;

import com.installshield.ui.controls.ISPanel;
import com.installshield.wizard.Wizard;

/**
 * Stand-in for the wizard engine's query context: a dialog context whose handler answers a
 * question, such as whether the dialog may be left.
 */
public class ISDialogQueryContext extends ISDialogContext
{
	private boolean returnValue;

	public ISDialogQueryContext( Wizard wizard, Object wizardUI, ISPanel panel )
	{
		super( wizard, wizardUI, panel );
	}

	public void setReturnValue( boolean returnValue )
	{
		this.returnValue = returnValue;
	}

	public boolean getReturnValue()
	{
		return returnValue;
	}
}
