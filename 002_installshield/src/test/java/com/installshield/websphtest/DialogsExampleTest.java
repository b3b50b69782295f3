/*
 * Tests drive the connect and layouts dialogs by feeding scripted text to standard input and
 * capturing standard output. They run against a local JMX application server that is started once
 * for the class on a free port, with cell01, node01, server1, two virtual hosts and one deployed
 * application. Some tests run the whole example through its main method and check the variables it
 * prints. Others call connect first and then call the layouts panel handlers directly on the
 * wizard it filled.
 */
package com.installshield.websphtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import appserver.ApplicationServer;
import com.installshield.database.ISDatabase;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.event.ui.ISDialogQueryContext;
import com.installshield.iphraseinstall.event.dialog.swing.PanelWebSphDeploy_Layouts;
import com.installshield.ui.controls.ISComboBox;
import com.installshield.ui.controls.ISPanel;
import com.installshield.websphtest.event.dialog.console.PanelWebSphConnectConsoleImpl;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.console.ConsoleWizardUI;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The dialogs as the example joins them, on scripted standard input, against the stand-in
 * application server.
 */
public class DialogsExampleTest {

    /**
     * Shared by every test. Started in startServer before any test runs and stopped once after all
     * of them.
     */
    private static ApplicationServer server;
    private static int port;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so every test starts with an empty capture
     * buffer.
     */
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Read when the instance is built, before captureOutput swaps System.out, so it holds the real
     * stream that restoreOutput puts back.
     */
    private PrintStream stdout = System.out;

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        server = ApplicationServer.start(port, "cell01", "node01", "server1",
                new String[] { "default_host", "admin_host" }, new String[] { "deployedApp" });
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void captureOutput() {
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreOutput() {
        System.setOut(stdout);
    }

    @Test
    public void connectRetriesBlankAnswersThenStoresTheServer() throws Exception {
        // Each blank answer is retried: the empty address gives the address warning, the single
        // space gives the port warning, and the missing directory gives the home directory error.
        // The last three lines answer the prompts after the connection, ending with the
        // application name and path.
        String output = example("\n127.0.0.1\n \n" + port + "\n" + tmp.getRoot() + "/missing\n" + tmp.getRoot() + "\n"
                + "\nnewApp\n/p\n");

        assertTrue(output.contains("Warning: Empty WebSphere Application Server IP address."));
        assertTrue(output.contains("Warning: Wrong WebSphere Application Server SOAP port number."));
        assertTrue(output.contains("Error: Provided WebSphere Application Server home directory doesn't exist."));
        assertTrue(output, output.contains("IS_IS_WEBSPH_CONNECTED=true\nIS_WEBSPH_ADDRESS=127.0.0.1\n"));
        // The variables appear in name order because ISDatabase keeps them in a TreeMap and prints
        // one NAME=value per line. Virtual hosts are expected sorted and each followed by ';'.
        assertTrue(output.contains("IS_WEBSPH_CELL=cell01\nIS_WEBSPH_HOME_DIR=" + tmp.getRoot() + "\n"
                + "IS_WEBSPH_NODE=node01\nIS_WEBSPH_PORT=" + port + "\nIS_WEBSPH_SERVER=server1\n"
                + "IS_WEBSPH_VHOSTS=admin_host;default_host;\n"));
    }

    @Test
    public void layoutEditorRefusesDeployedNameAndBlankPath() throws Exception {
        String output = example("127.0.0.1\n" + port + "\n" + tmp.getRoot() + "\n"
                + "2\ndeployedApp\nnewApp\n\n/layouts\n");

        assertTrue(output.contains("Error: Application with such name is already deployed on destination server"));
        assertTrue(output.contains("Warning: Wrong virtual path."));
        assertTrue(output, output.contains("IS_WEBSPH_APPNAME_LAYOUTEDITOR=newApp\n"));
        assertTrue(output.contains("IS_WEBSPH_VHOSTS_LAYOUTEDITOR=default_host\nIS_WEBSPH_VPATH_LAYOUTEDITOR=/layouts\n"));
    }

    @Test
    public void layoutsPanelListsHostsAndLetsOnlyNewNameThrough() throws Exception {
        Wizard wizard = connect(port);
        ISPanel panel = DialogsExample.createLayoutsPanel();
        PanelWebSphDeploy_Layouts handlers = new PanelWebSphDeploy_Layouts();
        handlers.initializeUIWebSphDeploy_Layouts(new ISDialogContext(wizard, null, panel));
        ISComboBox hosts = panel.getComboBoxControl("ISComboBoxWebSphVHosts");
        assertEquals(2, hosts.getItemCount());
        assertEquals("admin_host", hosts.getItemAt(0));
        assertEquals("default_host", hosts.getItemAt(1));

        ISDialogQueryContext query = new ISDialogQueryContext(wizard, null, panel);
        panel.getTextField("ISTextFieldWebAppName").setText("deployedApp");
        // The same query context is reused, and each handler call overwrites its return value.
        handlers.queryExitWebSphDeploy_Layouts(query);
        assertFalse(query.getReturnValue());
        assertTrue(out.toString().contains("Application with such name is already deployed"));

        panel.getTextField("ISTextFieldWebAppName").setText("newApp");
        handlers.queryExitWebSphDeploy_Layouts(query);
        assertTrue(query.getReturnValue());
    }

    @Test
    public void noServerStoresNoCell() throws Exception {
        // Nothing listens on a port that was just freed, so the connect dialog fails and stores no
        // server variables, which read as "".
        ISDatabase variables = connect(freePort()).getServices().getISDatabase();

        assertTrue(out.toString().contains("Error: Unable to connect to WebSphere Application server"));
        assertEquals("", variables.getVariableValue("IS_WEBSPH_CELL"));
        assertEquals("", variables.getVariableValue("IS_IS_WEBSPH_CONNECTED"));
    }

    @Test
    public void brokenConnectionKeepsThePanel() throws Exception {
        int otherPort = freePort();
        ApplicationServer other = ApplicationServer.start(otherPort, "c", "n", "s", new String[] { "h" }, new String[0]);
        Wizard wizard = connect(otherPort);
        // Stopping the server after connecting leaves the wizard holding a connection that no
        // longer answers, which the exit check must report.
        other.stop();

        ISPanel panel = DialogsExample.createLayoutsPanel();
        panel.getTextField("ISTextFieldWebAppName").setText("newApp");
        ISDialogQueryContext query = new ISDialogQueryContext(wizard, null, panel);
        new PanelWebSphDeploy_Layouts().queryExitWebSphDeploy_Layouts(query);

        assertFalse(query.getReturnValue());
        assertTrue(out.toString().contains("Unexpected errror, underlined connection is broken"));
    }

    /** Runs the connect dialog as the example does, on the given port. */
    private Wizard connect(int serverPort) throws Exception {
        Wizard wizard = new Wizard();
        // The ConsoleWizardUI is built inside the lambda, after System.in is swapped. Its
        // TTYDisplay wraps System.in when it is constructed, so building it earlier would read the
        // real input.
        withInput("127.0.0.1\n" + serverPort + "\n" + tmp.getRoot() + "\n", () ->
                new PanelWebSphConnectConsoleImpl().consoleInteractionWebSphConnect(
                        new ISDialogContext(wizard, new ConsoleWizardUI(), null)));
        return wizard;
    }

    private String example(String input) throws Exception {
        withInput(input, () -> DialogsExample.main(new String[0]));
        return out.toString();
    }

    /**
     * Unlike Runnable, it lets the scripted run throw checked exceptions.
     */
    interface Run {
        void run() throws Exception;
    }

    private void withInput(String input, Run run) throws Exception {
        InputStream in = System.in;
        // The input is ASCII, so the default charset of getBytes does not change it. The finally
        // block restores System.in even when a prompt reaches end of input and throws.
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        try {
            run.run();
        } finally {
            System.setIn(in);
        }
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the operating system pick an unused port. The socket is closed so
        // that the server, or nothing at all, can bind that port afterwards.
        ServerSocket socket = new ServerSocket(0);
        int freePort = socket.getLocalPort();
        socket.close();
        return freePort;
    }
}
