package com.installshield.ui.controls;

import java.awt.Component;
import javax.swing.JPanel;

/**
 * Stand-in for the wizard engine's panel: a Swing panel that finds its controls by their names.
 */
public class ISPanel extends JPanel
{
	public ISComboBox getComboBoxControl( String name )
	{
		return (ISComboBox)getControl( name );
	}

	public ISTextField getTextField( String name )
	{
		return (ISTextField)getControl( name );
	}

	private Component getControl( String name )
	{
		Component[] controls = getComponents();
		for ( int i = 0; i < controls.length; i++ )
		{
			if ( name.equals( controls[i].getName() ) )
			{
				return controls[i];
			}
		}
		return null;
	}
}
