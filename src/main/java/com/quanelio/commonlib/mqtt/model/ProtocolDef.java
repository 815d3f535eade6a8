/*
 * Names MQTT connection URI schemes as string constants. The Protocol annotation, kept only in
 * source, can tag fields and parameters that hold one of them, but the compiler does not enforce
 * this.
 */
package com.quanelio.commonlib.mqtt.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MQTT protocol.
 */
public class ProtocolDef {
    public static final String URI_TYPE_SSL = "ssl";
    public static final String URI_TYPE_TCP = "tcp";
    public static final String URI_TYPE_LOCAL = "local";
    public static final String URI_TYPE_WS = "ws";
    public static final String URI_TYPE_WSS = "wss";
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    public @interface Protocol {}
}
