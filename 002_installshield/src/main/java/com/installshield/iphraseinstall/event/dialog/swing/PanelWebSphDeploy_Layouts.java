/*
 * Fills the virtual-host combo box on the Swing layout panel and vets the chosen application name
 * before the panel may be left. initializeUIWebSphDeploy_Layouts reads the semicolon-joined host
 * list from the IS_WEBSPH_VHOSTS installer variable, which the console connect panel writes.
 * queryExitWebSphDeploy_Layouts asks WSConnector whether the typed name is already deployed and
 * allows leaving only when it is not.
 */
package com.installshield.iphraseinstall.event.dialog.swing;

import com.installshield.database.designtime.ISComboBoxDef;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.event.ui.ISDialogQueryContext;
import com.installshield.ui.controls.ISComboBox;
import com.installshield.ui.controls.ISTextField;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.iphrase.installhelper.WSConnector;

import java.io.IOException;
import java.util.StringTokenizer;

public class PanelWebSphDeploy_Layouts {

    private static final String STR_IS_WEBSPH_VHOSTS = "IS_WEBSPH_VHOSTS";
	private static final String STR_IS_WEBSPH_VHOSTS_LAYOUTS = "IS_WEBSPH_VHOSTS_LAYOUTS";
	private static final String STR_ISComboBoxWebSphVHosts = "ISComboBoxWebSphVHosts";

    public void initializeUIWebSphDeploy_Layouts(ISDialogContext dialogContext) {
        try {
            String resolvedHosts=dialogContext.getServices().getISDatabase().getVariableValue(STR_IS_WEBSPH_VHOSTS);
            System.err.println("HOSTS received ="+resolvedHosts);
            // Empty tokens are skipped, so a stored value of "a;b;" yields two hosts and an empty
            // string yields a zero-length array.
            StringTokenizer sc= new StringTokenizer(resolvedHosts,";");
            String [] hosts= new String [sc.countTokens()];
            for (int i=0;i<hosts.length;i++){
            	// nextElement returns Object, hence the cast; the loop runs exactly countTokens
            	// times, so it never asks for a token that is not there.
            	hosts[i]=(String)sc.nextElement();
            	System.out.println("Found ="+hosts[i]);
            }
                    
            /* just get the combo box extended properties for each
             * ISCombo box add the values to the list from previous
             */
            ISComboBox ISComboBoxWebSphereVHosts = dialogContext.getISPanel().getComboBoxControl( STR_ISComboBoxWebSphVHosts );
            ((ISComboBoxDef)ISComboBoxWebSphereVHosts.getControlDefinition()).setValues(hosts);
            // Called after setValues so that the refresh picks up the replaced host list.
            ISComboBoxWebSphereVHosts.refreshExtendedProperties();
               
        } catch (ServiceException e) {
            // On failure the combo box keeps whatever values its definition already had.
            e.printStackTrace();
        }
    }

    public void queryExitWebSphDeploy_Layouts(ISDialogQueryContext queryContext) {
        ISTextField tf=queryContext.getISPanel().getTextField("ISTextFieldWebAppName");
        System.err.println("queryExitWebSphDeploy callled, appname = "+tf.getText());
        WSConnector wsc= WSConnector.getWSConnector();
        WizardServices services=queryContext.getServices();
        // Starting at true means that if the deployment check fails with IOException, the panel
        // refuses to exit.
        boolean isDeployed=true;
        try {
            try {
                isDeployed = wsc.isAlreadyDeployed(tf.getText());
                if ( isDeployed ) {
                    services.displayUserMessage( "WebSphere Application Server Deployment",
                            "Application with such name is already deployed on destination server",
                            4 );
                }
            } catch (IOException e) {
                services.displayUserMessage( "WebSphere Application Server Deployment",
                        "Unexpected errror, underlined connection is broken",
                        4 );
            }
            
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        // The exit is allowed only when the name is known not to be deployed; a ServiceException
        // thrown after a positive check also leaves exit refused.
        queryContext.setReturnValue(!isDeployed);
    }

}
