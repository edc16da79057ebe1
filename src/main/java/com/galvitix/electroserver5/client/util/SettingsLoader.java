/*
 * Parses the settings XML with the platform DOM parser into one Server per Server element, each
 * given one AvailableConnection per Connection element under it, tagged with the server's id.
 * Servers and connections keep document order. Any parse or value error ends the whole read with
 * an exception; no entry is skipped.
 */
package com.galvitix.electroserver5.client.util;

import com.galvitix.electroserver5.client.connection.AvailableConnection;
import com.galvitix.electroserver5.client.connection.TransportType;
import com.galvitix.electroserver5.client.server.Server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the servers from a settings file:
 * <pre>
 * &lt;Settings&gt;
 *   &lt;Server id="High5Server"&gt;
 *     &lt;Connection host="127.0.0.1" port="9899" transport="BinaryTCP"/&gt;
 *     &lt;Connection host="127.0.0.1" port="9898" transport="BinaryUDP" localHost="127.0.0.1" localPort="9897"/&gt;
 *   &lt;/Server&gt;
 * &lt;/Settings&gt;
 * </pre>
 */
public class SettingsLoader {

    public List<Server> readServerSettings(String path) throws Exception {
        // The whole file is parsed in memory, and the root element's name is not checked.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
        List<Server> servers = new ArrayList<Server>();
        // Finds Server elements at any depth, in document order, not only direct children of the
        // root.
        NodeList serverNodes = root.getElementsByTagName("Server");
        for (int i = 0; i < serverNodes.getLength(); i++) {
            Element s = (Element) serverNodes.item(i);
            Server server = new Server(s.getAttribute("id"));
            // Also searches at any depth, so a Connection nested deeper under this Server is read
            // too.
            NodeList connectionNodes = s.getElementsByTagName("Connection");
            for (int j = 0; j < connectionNodes.getLength(); j++) {
                Element c = (Element) connectionNodes.item(j);
                // The port must be a decimal integer and the transport must match a TransportType
                // constant name exactly; a missing port or an unknown transport throws and stops
                // the read.
                AvailableConnection connection = new AvailableConnection(c.getAttribute("host"),
                        Integer.parseInt(c.getAttribute("port")), TransportType.valueOf(c.getAttribute("transport")));
                connection.setServerId(server.getServerId());
                // Local host and port are set only when present, so without them the connection
                // keeps whatever its constructor set.
                if (c.hasAttribute("localHost")) {
                    connection.setLocalHost(c.getAttribute("localHost"));
                }
                if (c.hasAttribute("localPort")) {
                    connection.setLocalPort(Integer.parseInt(c.getAttribute("localPort")));
                }
                server.addAvailableConnection(connection);
            }
            servers.add(server);
        }
        return servers;
    }
}
