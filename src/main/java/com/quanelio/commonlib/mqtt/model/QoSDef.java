/*
 * Defines the three MQTT QoS levels, 0, 1 and 2, as int constants. The source-only QoS annotation
 * can tag fields and parameters but adds no runtime check.
 */
package com.quanelio.commonlib.mqtt.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MQTT QoS
 */
public class QoSDef {
    public static final int AT_MOST_ONCE = 0;
    public static final int AT_LEAST_ONCE = 1;
    public static final int EXACTLY_ONCE = 2;
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    public @interface QoS {}
}
