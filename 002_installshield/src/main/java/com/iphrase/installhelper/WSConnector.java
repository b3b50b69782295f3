package com.iphrase.installhelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * The connection of the installer to the application server, over the JMX remote API. One
 * instance is shared, so that the connection made by the connect dialog serves the dialogs after
 * it.
 */
public class WSConnector {

    private static final String DOMAIN = "WebSphere";

    private static WSConnector wsConnector;

    private JMXConnector connector;
    private MBeanServerConnection connection;
    private String cellName;
    private String nodeName;
    private String serverName;

    public static synchronized WSConnector getWSConnector() {
        if (wsConnector == null) {
            wsConnector = new WSConnector();
        }
        return wsConnector;
    }

    /**
     * Connects to the RMI connector of the server at address and port and reads the cell, node and
     * server names of its Server MBean. Returns false when the server has none; throws when the
     * connection fails. The home directory, checked by the dialog, is not needed for it.
     */
    public boolean connect(String homeDir, String address, String port) throws IOException {
        if (connector != null) {
            connection = null;
            try {
                connector.close();
            } catch (IOException e) {
                // the earlier connection is dropped in any case
            }
        }
        connector = JMXConnectorFactory.connect(new JMXServiceURL(
                "service:jmx:rmi:///jndi/rmi://" + address + ":" + port + "/jmxrmi"));
        connection = connector.getMBeanServerConnection();

        Set servers = queryNames("Server");
        if (servers.isEmpty()) {
            return false;
        }
        ObjectName server = (ObjectName)servers.iterator().next();
        cellName = server.getKeyProperty("cell");
        nodeName = server.getKeyProperty("node");
        serverName = server.getKeyProperty("name");
        return true;
    }

    public String getCellName() {
        return cellName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * The names of the virtual hosts of the server, sorted.
     */
    public String[] getVirtualHosts() throws IOException {
        String[] hosts = (String[])names(queryNames("VirtualHost")).toArray(new String[0]);
        Arrays.sort(hosts);
        return hosts;
    }

    public boolean isAlreadyDeployed(String appName) throws IOException {
        return names(queryNames("Application")).contains(appName);
    }

    /**
     * The MBeans of one type in the server's domain. Throws when not connected, or when the
     * connection is broken.
     */
    private Set queryNames(String type) throws IOException {
        if (connection == null) {
            throw new IOException("not connected to the application server");
        }
        try {
            return connection.queryNames(new ObjectName(DOMAIN + ":type=" + type + ",*"), null);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static List names(Set objectNames) {
        List names = new ArrayList();
        for (Iterator i = objectNames.iterator(); i.hasNext();) {
            names.add(((ObjectName)i.next()).getKeyProperty("name"));
        }
        return names;
    }
}
