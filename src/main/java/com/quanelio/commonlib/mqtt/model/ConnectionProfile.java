package com.quanelio.commonlib.mqtt.model;

/**
 * MQTT connection profile: the id that MqttManager keys its clients by, the client id, and the
 * server address, built as protocol://host:port.
 */
public class ConnectionProfile {
    private final String mId;
    private final String mClientId;
    private final String mServerURI;

    public ConnectionProfile(String id, String clientId, @ProtocolDef.Protocol String protocol, String host, String port) {
        mId = id;
        mClientId = clientId;
        mServerURI = protocol + "://" + host + ":" + port;
    }

    public String getId() {
        return mId;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getServerURI() {
        return mServerURI;
    }
}
