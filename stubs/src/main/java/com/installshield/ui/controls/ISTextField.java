package com.installshield.ui.controls;

import javax.swing.JTextField;

/**
 * Stand-in for the wizard engine's text field: a Swing text field.
 */
public class ISTextField extends JTextField
{
}
