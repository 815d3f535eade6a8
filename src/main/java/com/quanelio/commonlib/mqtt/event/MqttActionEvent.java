/*
 * Carries the outcome of an MQTT action as an immutable status code with an optional topic and
 * throwable. Each wider constructor delegates to the narrower one, so any field not passed stays
 * null.
 */
package com.quanelio.commonlib.mqtt.event;

/**
 * Mqtt行为事件.
 */
public class MqttActionEvent {
    private int mStatus;
    private String mTopic;
    private Throwable mException;

    public MqttActionEvent(int status) {
        mStatus = status;
    }

    public MqttActionEvent(int status, Throwable throwable) {
        this(status);
        mException = throwable;
    }

    public MqttActionEvent(String topic, int status, Throwable throwable) {
        this(status, throwable);
        mTopic = topic;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getTopic() {
        return mTopic;
    }

    public Throwable getException() {
        return mException;
    }
}
