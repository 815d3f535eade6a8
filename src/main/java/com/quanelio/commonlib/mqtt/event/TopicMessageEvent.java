/*
 * Pairs an MQTT topic name with a Paho MqttMessage so both can be handed on as one object. Fields
 * are filled by the two-argument constructor or the setters, and stay null after the empty
 * constructor.
 */
package com.quanelio.commonlib.mqtt.event;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Topic message event.
 */
public class TopicMessageEvent {
    /**
     * Current message topic.
     */
    private String mTopic;
    /**
     * Current message.
     */
    private MqttMessage mMqttMessage;

    public TopicMessageEvent() {
    }

    public TopicMessageEvent(String topic, MqttMessage mqttMessage) {
        mTopic = topic;
        mMqttMessage = mqttMessage;
    }

    public String getTopic() {
        return mTopic;
    }

    public void setTopic(String topic) {
        mTopic = topic;
    }

    public MqttMessage getMqttMessage() {
        return mMqttMessage;
    }

    public void setMqttMessage(MqttMessage mqttMessage) {
        mMqttMessage = mqttMessage;
    }
}
