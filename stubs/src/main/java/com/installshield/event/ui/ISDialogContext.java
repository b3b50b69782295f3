package com.installshield.event.ui;

import com.installshield.ui.controls.ISPanel;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

/**
 * Stand-in for the wizard engine's dialog context: what the engine hands a dialog handler, the
 * wizard, its user interface and the panel of the dialog.
 */
public class ISDialogContext
{
	private Wizard wizard;
	private Object wizardUI;
	private ISPanel panel;

	public ISDialogContext( Wizard wizard, Object wizardUI, ISPanel panel )
	{
		this.wizard = wizard;
		this.wizardUI = wizardUI;
		this.panel = panel;
	}

	public WizardServices getServices()
	{
		return wizard.getServices();
	}

	public Wizard getWizard()
	{
		return wizard;
	}

	public Object getWizardUI()
	{
		return wizardUI;
	}

	public ISPanel getISPanel()
	{
		return panel;
	}

	public String resolveString( String text )
	{
		return getServices().resolveString( text );
	}
}
