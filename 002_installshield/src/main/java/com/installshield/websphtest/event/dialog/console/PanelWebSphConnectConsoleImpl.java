/*
 * Runs the console version of the WebSphere connection panel, prompting in turn for server
 * address, SOAP port and home directory. Each prompt offers the current variable value as its
 * default and stores the answer back into the installer database. It then connects through
 * WSConnector and records the cell, node and server names and the virtual hosts in database
 * variables. The layout panels later split the stored host list. validateWebSphereHome and
 * showErrorMsg report bad input through the wizard's message service.
 */
package com.installshield.websphtest.event.dialog.console;

import com.installshield.database.ISDatabaseException;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.util.StringUtils;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.ServiceException;
import com.iphrase.installhelper.WSConnector;

import java.io.File;
import java.io.IOException;

public class PanelWebSphConnectConsoleImpl {

    private static final String STR_IS_WEBSPH_ADDRESS="IS_WEBSPH_ADDRESS";
    private static final String STR_IS_WEBSPH_PORT="IS_WEBSPH_PORT";
    private static final String STR_IS_WEBSPH_HOME_DIR="IS_WEBSPH_HOME_DIR";
    private static final String STR_IS_IS_WEBSPH_CONNECTED="IS_IS_WEBSPH_CONNECTED";
    private static final String STR_IS_WEBSPH_CELL="IS_WEBSPH_CELL";
    private static final String STR_IS_WEBSPH_NODE="IS_WEBSPH_NODE";
    private static final String STR_IS_WEBSPH_SERVER="IS_WEBSPH_SERVER";
    private static final String STR_IS_WEBSPH_VHOSTS = "IS_WEBSPH_VHOSTS";

    public void consoleInteractionWebSphConnect(ISDialogContext dialogContext) {
        boolean needToRetryFollowons = true;
        boolean needToRetryAddress = true;
        boolean needToRetryPort = true;
        // The cast assumes the wizard runs with the console UI; the TTY is used for every prompt
        // below.
        TTYDisplay tty = ((ConsoleWizardUI)dialogContext.getWizardUI()).getTTY();
        try {
            // get address and set it into tty
            String serverAddress = null;
            // The stored value is resolved first so that the prompt shows a concrete default
            // instead of a variable reference.
            serverAddress = dialogContext.resolveString(dialogContext.getServices().getISDatabase().getVariableValue(STR_IS_WEBSPH_ADDRESS));
            while (needToRetryAddress) {
                // keep prompting each time
                tty.printLine( "Please specify " + "WebSphere Application Server IP address:" );
                tty.printLine();
                serverAddress = tty.prompt("WebSphere Application Server IP Address:", serverAddress);
                // see if we got really a good IP address
                if ((serverAddress==null) || (StringUtils.isWhitespace(serverAddress))) {
                    // nope, we didnt
                    showErrorMsg(dialogContext.getWizard(),"Warning", "Empty WebSphere Application Server IP address. Please enter WebSphere Application Server IP address." ); 
                } else {
                    // yep we did
                    dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_ADDRESS, serverAddress);
                    needToRetryAddress = false;
                }
            }
            // This repeats the write made inside the loop, so the variable holds the final answer
            // either way.
            dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_ADDRESS, serverAddress);
            
            // get port and set it into tty
            String serverPort = null;
            serverPort = dialogContext.resolveString(dialogContext.getServices().getISDatabase().getVariableValue(STR_IS_WEBSPH_PORT));
            while (needToRetryPort) {
                // keep prompting each time
                tty.printLine( "Please specify " + "WebSphere Application Server SOAP port:" );
                tty.printLine();
                serverPort = tty.prompt("WebSphere Application Server SOAP port:", serverPort);
                // see if we got really a port
                if ((serverPort==null) || (StringUtils.isWhitespace(serverPort))) {
                    // nope, we didnt
                    showErrorMsg(dialogContext.getWizard(),"Warning", "Wrong WebSphere Application Server SOAP port number. Please enter WebSphere port number." ); 
                } else {
                    // yep we did
                    dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_PORT, serverPort);
                    needToRetryPort = false;
                }
            }
            dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_PORT, serverPort);

            String homeDir = null;
            homeDir = dialogContext.resolveString( dialogContext.getServices().getISDatabase().getVariableValue(STR_IS_WEBSPH_HOME_DIR));
            boolean needToRetry=true;
            while (needToRetry) {
                tty.printLine( "Please specify the " + "WebSphere Application Serve home directory." );
                tty.printLine();
                homeDir = tty.prompt("WebSphere Application Server home directory:",homeDir);

                // A null answer re-prompts without any message, because validateWebSphereHome is
                // skipped; a blank or nonexistent directory re-prompts after its warning.
                if ( null != homeDir && validateWebSphereHome(dialogContext.getWizard(),homeDir)){
                    dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_HOME_DIR, homeDir);
                    needToRetry=false;
                }
            }
            dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_HOME_DIR, homeDir);
            
            // now trying to connect
            dialogContext.resolveString(
                    dialogContext.getServices().getISDatabase().getVariableValue(STR_IS_IS_WEBSPH_CONNECTED)
            );
            // The connector is used only after all three values are stored, because connect needs
            // the home directory, address and port together.
            WSConnector connector= WSConnector.getWSConnector();
            while (needToRetryFollowons){
                tty.printLine( "Please, wait for Web Sphere connecttion... " );
                tty.printLine( "Note: This operation might take several minutes. " );
                tty.printLine();
                try {
                    // On success the connection flag and the topology names are written in this
                    // order, each one echoed to the console before it is stored.
                    if ( connector.connect(homeDir,serverAddress,serverPort) ){
                        dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_IS_WEBSPH_CONNECTED, "true");
                        String cellName=connector.getCellName();
                        tty.printLine("Cell Name is ="+cellName);
                        dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_CELL, cellName);
                        String nodeName=connector.getNodeName();
                        tty.printLine("Node Name is ="+nodeName);
                        dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_NODE, nodeName);
                        String serverName=connector.getServerName();
                        tty.printLine("Server Name is ="+serverName);
                        dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_SERVER, serverName);
                        String [] vhosts=connector.getVirtualHosts();
                        tty.printLine("VHOST length ="+vhosts.length);
                        // now write this array as String divided with ";"
                        String resolvedHosts="";
                        for (int i=0;i<vhosts.length;i++){
                            resolvedHosts=resolvedHosts+vhosts[i]+";";
                        }
                        dialogContext.getServices().getISDatabase().setVariableValue(STR_IS_WEBSPH_VHOSTS, resolvedHosts);
                        
                        needToRetryFollowons=false;
                    } else {
                        System.err.println("Connection failed, error handling code here ");
                        showErrorMsg(dialogContext.getWizard(),"Error",     "Unable to connect to WebSphere Application server, please check your hostname and port and make sure that Websphere application server is running."); 
                        needToRetryFollowons=false;
                    }
                } catch (IOException e) {
                    System.err.println("Connection failed, "+e.getMessage());
                    showErrorMsg(dialogContext.getWizard(),"Error",     "Unable to connect to WebSphere Application server, please check your hostname and port and make sure that Websphere application server is running."); 
                    needToRetryFollowons=false;
                }
            }
            
            

        } catch (ISDatabaseException e) {
            dialogContext.getServices().logEvent(this, "err", e);
        } catch (ServiceException e) {
            dialogContext.getServices().logEvent(this, "err", e);
        }

    }
    
    /**
     * Rejects a blank path with a warning, and a path that is missing or is not a directory with
     * an error; in both cases the caller prompts again.
     */
    private boolean validateWebSphereHome(Wizard wizard, String homeDir) {
        if (StringUtils.isWhitespace(homeDir)) {
            showErrorMsg(wizard,"Warning", "Please enter your WebSphere Application Server home directory." );    
            return false;
        }
        File f=new File(homeDir);
        if ( !( f.exists() & f.isDirectory() ) ){
            showErrorMsg(wizard,"Error", "Provided WebSphere Application Server home directory doesn't exist." );
            return false;
        }
        return true;
    }

    /**
     * Any failure to show the message is turned into an Error, which escapes the caller's
     * ServiceException and ISDatabaseException handlers.
     */
    private void showErrorMsg(Wizard wizard, String title, String message) {
        try {
            wizard.getServices().displayUserMessage( title, message, 4 );
        } catch (Exception e) {
            throw new Error();
        }
    }


}
