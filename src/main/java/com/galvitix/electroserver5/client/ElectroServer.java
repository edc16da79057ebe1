package com.galvitix.electroserver5.client;

import com.galvitix.electroserver5.client.api.EsConnectionClosedEvent;
import com.galvitix.electroserver5.client.api.EsMessageType;
import com.galvitix.electroserver5.client.connection.EsEngine;
import com.galvitix.electroserver5.client.server.Server;
import com.galvitix.electroserver5.client.util.SettingsLoader;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client entry point that holds the <code>EsEngine</code>, the
 * <code>ManagerHelper</code> and the <code>SettingsLoader</code>.
 */
public class ElectroServer {

    private static final Logger log = LoggerFactory.getLogger(ElectroServer.class);
    /**
     * The instance of <code>Engine</code> to interact with the ElectroServer.
     */
    EsEngine engine = new EsEngine();
    /**
     * Used to centralize the ZoneManager and UserManager instances.
     */
    ManagerHelper managerHelper = new ManagerHelper();
    private SettingsLoader settingsLoader = new SettingsLoader();

    /**
     * Constructs an instance of the ElectroServer.
     */
    public ElectroServer() {
        // setEs also registers the helper's listeners, so the helper tracks events from the moment
        // the client is built, before any connection exists.
        this.managerHelper.setEs(this);
        // The handler is looked up by its string name, so renaming onConnectionClosedEvent means
        // updating this argument too.
        engine.addEventListener(EsMessageType.ConnectionClosedEvent, this, "onConnectionClosedEvent", EsConnectionClosedEvent.class, Integer.MAX_VALUE);
    }

    /**
     * Monitors a <code>EsConnectionClosedEvent</code> to determine
     * when a user has disconnected from the server.
     *
     * @param event the connection closed event which indicates the engine was
     * closed and we can reset the manager helper
     */
    private void onConnectionClosedEvent(EsConnectionClosedEvent event) {
        // State survives a close event while the engine still reports a connection. Otherwise the
        // helper is replaced, which drops all user, zone and buddy state, and setEs registers the
        // new one with the same engine.
        if (!engine.isConnected()) {
            managerHelper = new ManagerHelper();
            managerHelper.setEs(this);
        }
    }

    /**
     * Loads an ElectroServer settings file. 
     * 
     * <p>This method loads and parses all the server settings that will be
     * used to define the parameters for connecting to the server. With the
     * <code>settingsPath</code>, this method will have the <code>engine</code>
     * establish connections to ElectroServer.</p>
     *
     * @param settingsPath the path to an ElectroServer settings file
     * @throws Exception if loading the settings fails
     */
    public void loadAndConnect(String settingsPath) throws Exception {
        log.debug("[Loading settings file from {}]", settingsPath);
        // An IOException is logged and passed on to the caller, and no connection is attempted.
        try {
            List<Server> servers = settingsLoader.readServerSettings(settingsPath);
            onSettingsLoadComplete(servers);
        } catch (IOException ex) {
            log.debug("Settings file failed to load. Error: {0}", ex);
            throw ex;
        }
    }

    /**
     * Helper method to add servers to the engine and connect to them.
     * 
     * @param servers list of servers
     */
    private void onSettingsLoadComplete(List<Server> servers) {
        log.debug("[Settings file loaded]");
        engine.setServers(servers);
        engine.connect(null, null);
    }

    /**
     * Gets the instance of <code>Engine</code> that is used to interact with
     * the Engine methods.
     *
     * @return <code>Engine</code> instance that is used to interact with the
     * Engine methods
     */
    public EsEngine getEngine() {
        return engine;
    }

    /**
     * Gets the instance of <code>SettingsLoader</code>
     * to interact with the class.
     *
     * @return instance of <code>SettingsLoader</code>
     *
     */
    public SettingsLoader getSettingsLoader() {
        return settingsLoader;
    }

    /**
     * Gets the ManagerHelper.
     *
     * @return the ManagerHelper
     */
    public ManagerHelper getManagerHelper() {
        // Returns the current helper. A reference kept from before a disconnect points to the
        // discarded one.
        return managerHelper;
    }
}
