package com.installshield.ui.controls;

import com.installshield.database.designtime.ISComboBoxDef;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Stand-in for the wizard engine's combo box: a Swing combo box that lists the values of its
 * definition.
 */
public class ISComboBox extends JComboBox
{
	private ISComboBoxDef definition = new ISComboBoxDef();

	public ISComboBoxDef getControlDefinition()
	{
		return definition;
	}

	public void refreshExtendedProperties()
	{
		setModel( new DefaultComboBoxModel( definition.getValues() ) );
	}
}
