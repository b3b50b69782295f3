package com.installshield.websphtest;

import com.installshield.event.ui.ISDialogContext;
import com.installshield.event.ui.ISDialogQueryContext;
import com.installshield.iphraseinstall.event.dialog.swing.PanelWebSphDeploy_Layouts;
import com.installshield.ui.controls.ISComboBox;
import com.installshield.ui.controls.ISPanel;
import com.installshield.ui.controls.ISTextField;
import com.installshield.websphtest.event.dialog.console.PanelWebSphConnectConsoleImpl;
import com.installshield.websphtest.event.dialog.console.PanelWebSphDeploy_LayoutEditConsoleImpl;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;

import java.awt.BorderLayout;
import java.awt.Frame;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Runs the application server dialogs as the wizard does, over the stand-in wizard: the connect
 * dialog on the terminal, then the layout editor dialog, or with -swing the layouts panel in a
 * window. At the end it prints the installer variables that were set.
 *
 * usage: DialogsExample [-swing]
 */
public class DialogsExample {

    public static void main(String[] args) throws ServiceException {
        Wizard wizard = new Wizard();
        ISDialogContext console = new ISDialogContext(wizard, new ConsoleWizardUI(), null);
        new PanelWebSphConnectConsoleImpl().consoleInteractionWebSphConnect(console);
        if (args.length > 0 && args[0].equals("-swing")) {
            showLayoutsPanel(wizard);
        } else {
            new PanelWebSphDeploy_LayoutEditConsoleImpl().consoleInteractionWebSphDeploy_LayoutEdit(console);
        }
        System.out.println("Installer variables:");
        System.out.print(wizard.getServices().getISDatabase());
    }

    /**
     * The controls of the layouts panel: the virtual hosts and the application name.
     */
    public static ISPanel createLayoutsPanel() {
        ISPanel panel = new ISPanel();
        ISComboBox hosts = new ISComboBox();
        hosts.setName("ISComboBoxWebSphVHosts");
        ISTextField appName = new ISTextField();
        appName.setName("ISTextFieldWebAppName");
        appName.setColumns(20);
        panel.add(new JLabel("Virtual host:"));
        panel.add(hosts);
        panel.add(new JLabel("Application name:"));
        panel.add(appName);
        return panel;
    }

    /**
     * Shows the layouts panel until its Next button is let through by the exit check.
     */
    private static void showLayoutsPanel(Wizard wizard) {
        PanelWebSphDeploy_Layouts handlers = new PanelWebSphDeploy_Layouts();
        ISPanel panel = createLayoutsPanel();
        handlers.initializeUIWebSphDeploy_Layouts(new ISDialogContext(wizard, null, panel));

        ISDialogQueryContext query = new ISDialogQueryContext(wizard, null, panel);
        JDialog dialog = new JDialog((Frame)null, "Application Server Deployment", true);
        JButton next = new JButton("Next");
        next.addActionListener(e -> {
            handlers.queryExitWebSphDeploy_Layouts(query);
            if (query.getReturnValue()) {
                dialog.dispose();
            }
        });
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.getContentPane().add(next, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setVisible(true);
    }
}
