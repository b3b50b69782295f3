/*
 * Runs the console version of the layout-editor deployment panel. It splits the semicolon-joined
 * host list in IS_WEBSPH_VHOSTS into options and lets the user pick one through a single-select
 * ConsoleChoice. It then prompts for an application name, which WSConnector must report as not yet
 * deployed, and for a non-blank virtual path. The selected host, name and path are stored in their
 * own *_LAYOUTEDITOR variables for later steps.
 */
package com.installshield.websphtest.event.dialog.console;

import com.installshield.database.ISDatabaseException;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.util.StringUtils;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.console.ConsoleChoice;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.iphrase.installhelper.WSConnector;

import java.io.IOException;
import java.util.StringTokenizer;

public class PanelWebSphDeploy_LayoutEditConsoleImpl {

    private static final String STR_IS_WEBSPH_VHOSTS = "IS_WEBSPH_VHOSTS";
    private static final String STR_IS_WEBSPH_VHOSTS_LAYOUTEDITOR = "IS_WEBSPH_VHOSTS_LAYOUTEDITOR";
    private static final String STR_IS_WEBSPH_APPNAME_LAYOUTEDITOR = "IS_WEBSPH_APPNAME_LAYOUTEDITOR";
    private static final String STR_IS_WEBSPH_VPATH_LAYOUTEDITOR = "IS_WEBSPH_VPATH_LAYOUTEDITOR";
    /**
     * The caption is an $L resource reference, resolved through services.resolveString before use.
     */
    private static final String CHOICE_CAPTION = "$L(com.installshield.wizardx.i18n.WizardXResources, ApprovalPanel.consoleChoiceCaption)";
    
	public void consoleInteractionWebSphDeploy_LayoutEdit(ISDialogContext dialogContext) {
        boolean needToRetryAppName = true;
        boolean needToRetryVirtualPath= true;

        try {
            // resolve comboBox value
            String resolvedHosts=dialogContext.getServices().getISDatabase().getVariableValue(STR_IS_WEBSPH_VHOSTS);
            // Empty tokens are dropped, so the trailing ";" written by the connect panel adds no
            // blank option.
            StringTokenizer sc= new StringTokenizer(resolvedHosts,";");
            String [] hosts= new String [sc.countTokens()];
            for (int i=0;i<hosts.length;i++){
            	hosts[i]=(String)sc.nextElement();
            	System.out.println("Found ="+hosts[i]);
            }
            
            // now work with choice dialog
            TTYDisplay display = ((ConsoleWizardUI)dialogContext.getWizardUI()).getTTY();
            WizardServices services = dialogContext.getServices();

            display.printLine( services.resolveString( "Choose WebSphere Application Server virtual host for integration." ) );
            display.printLine();

            ConsoleChoice choice = new ConsoleChoice();
            choice.setOptions(hosts);
            // Only one host may be chosen; index 0 is preselected, so pressing through the prompt
            // picks the first host.
            choice.setMultiSelect(false);

            choice.setCaption(services.resolveString(CHOICE_CAPTION));
            choice.setSelected(0);
            choice.consoleInteraction(display);
            
            // this will have to put array value to the variable.
            for (int i=0;i<hosts.length;i++){
                if ( choice.getSelectedIndex()==i ){
                    dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_VHOSTS_LAYOUTEDITOR, hosts[i]);
                    break;
                }
            }
            
            System.out.println(" IS_WEBSPH_VHOSTS_LAYOUTEDITOR="+ dialogContext.getServices().getISDatabase().getVariableValue(STR_IS_WEBSPH_VHOSTS_LAYOUTEDITOR));
            
            // The resolved stored value becomes the prompt default, so re-entering the panel shows
            // the last accepted name.
            String appName = dialogContext.resolveString( dialogContext.getServices().getISDatabase().getVariableValue(STR_IS_WEBSPH_APPNAME_LAYOUTEDITOR));
            while (needToRetryAppName) {
                // keep prompting each time
                display.printLine( "Please specify " + "WebSphere Application Server integration Application Name:" );
                display.printLine();
                appName = display.prompt("WebSphere Application Server Application Name:", appName);
                // see if we got really a usable application name
                if ((appName==null) || (!validateWebSphereAppName(dialogContext.getWizard(),appName))) {
                    // nope, we didnt
                    showErrorMsg(dialogContext.getWizard(),"Warning", "Wrong application name. Please enter WebSphere application name." );
                } else {
                    // yep we did
                    dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_APPNAME_LAYOUTEDITOR, appName);
                    needToRetryAppName = false;
                }
            }
            
            // The path is checked only for null or blankness; its form is not validated.
            String virtPath = dialogContext.resolveString( dialogContext.getServices().getISDatabase().getVariableValue(STR_IS_WEBSPH_VPATH_LAYOUTEDITOR));
            while (needToRetryVirtualPath) {
                // keep prompting each time
                display.printLine( "Please specify " + "Web Sphere application virtual path:" );
                display.printLine();
                virtPath = display.prompt("Web Sphere server port:", virtPath);
                // see if we got really a virtual path
                if ((virtPath==null) || (StringUtils.isWhitespace(virtPath))) {
                    // nope, we didnt
                    showErrorMsg(dialogContext.getWizard(),"Warning", "Wrong virtual path. Please enter WebSphere application vitrual path." );
                } else {
                    // yep we did
                    dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_VPATH_LAYOUTEDITOR, virtPath);
                    needToRetryVirtualPath = false;
                }
            }
            // This repeats the write made inside the loop, so the variable holds the final answer.
            dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_VPATH_LAYOUTEDITOR, virtPath);
        } catch (ServiceException e1) {
            dialogContext.getServices().logEvent(this, "err", e1);
        } catch (ISDatabaseException e) {
            dialogContext.getServices().logEvent(this, "err", e);
        }
        
	}

    /**
     * Accepts a name only when it is non-blank and WSConnector reports it as not deployed. An
     * IOException from the check also rejects the name, with the same message as a duplicate, so
     * the user is asked again.
     */
    private boolean validateWebSphereAppName(Wizard wizard, String appName) {
        if (StringUtils.isWhitespace(appName)) {
            showErrorMsg(wizard,"Warning", "Please enter your WebSphere Application Server application Name." );    
            return false;
        }
        WSConnector connector= WSConnector.getWSConnector();
        boolean isDeployed=true;
        try {
            isDeployed=connector.isAlreadyDeployed(appName);
            if ( isDeployed ){
                showErrorMsg(wizard,"Error", "Application with such name is already deployed on destination server" );
                return false;
            } else {
                return true;
            }
        } catch (IOException e) {
            showErrorMsg(wizard,"Error", "Application with such name is already deployed on destination server" );
            return false;
        }
        
    }

    /**
     * Failure to display the message becomes an Error, which none of this class's handlers catch.
     */
    private void showErrorMsg(Wizard wizard, String title, String message) {
        try {
            WizardServices services = wizard.getServices();
            services.displayUserMessage( title, message, 4 );
        } catch (Exception e) {
            throw new Error();
        }
    }

}
