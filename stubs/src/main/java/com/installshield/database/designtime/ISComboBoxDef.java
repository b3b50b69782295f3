package com.installshield.database.designtime;

/**
 * Stand-in for the wizard engine's definition of a combo box: the values it lists.
 */
public class ISComboBoxDef
{
	private String[] values = new String[0];

	public void setValues( String[] values )
	{
		this.values = values;
	}

	public String[] getValues()
	{
		return values;
	}
}
