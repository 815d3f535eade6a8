/*
 * Keeps one process-wide registry of Paho Android MQTT clients keyed by profile id and wraps their
 * asynchronous connect, subscribe, unsubscribe and publish calls. Each outcome, whether reported
 * later through a listener or thrown at once as MqttException, is logged and posted as an
 * MqttActionEvent with a numeric code on the default EventBus, so callers learn results from
 * events rather than return values. A client is made with createClient and connected with connect,
 * and only while it is connected do subscribe, unsubscribe and publish send anything.
 */
package com.quanelio.commonlib.mqtt;

import android.content.Context;

import com.quanelio.commonlib.log.LogProxy;
import com.quanelio.commonlib.mqtt.event.MqttActionEvent;
import com.quanelio.commonlib.mqtt.event.TopicMessageEvent;
import com.quanelio.commonlib.mqtt.model.ConnectionProfile;

import java.util.HashMap;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;

public class MqttManager {
    /**
     * Dropped by release, so the next getInstance builds a fresh manager with an empty registry.
     */
    private static MqttManager sInstance;
    /**
     * Keyed by profile id; getClient and removeClient look up that same key.
     */
    private HashMap<String, MqttAndroidClient> mClients = new HashMap<>();

    public static synchronized MqttManager getInstance(){
        if (sInstance == null)
            sInstance = new MqttManager();
        return sInstance;
    }

    private MqttManager(){}

    /**
     * Disconnects and unregisters every stored client, empties the map and drops the instance;
     * with no instance it does nothing.
     */
    public static void release(){
        if (sInstance != null){
            sInstance.disconnectAllClient();
            sInstance.mClients.clear();
            sInstance = null;
        }
    }

    public MqttAndroidClient createClient(Context context, ConnectionProfile profile){
        // A repeat call with the same profile id returns the stored client unchanged, even if the
        // new profile has a different server URI or client id.
        if (mClients.containsKey(profile.getId())){
            return mClients.get(profile.getId());
        }

        // Message state for in-flight deliveries is kept only in memory, so it does not outlive
        // the process.
        MemoryPersistence persistence =new MemoryPersistence();
        MqttAndroidClient client = new MqttAndroidClient(context.getApplicationContext(),
                profile.getServerURI(),
                profile.getClientId(),
                persistence);
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                LogProxy.e("connectionLost：",cause);
                // Code 109 is posted as a plain event carrying the cause.
                EventBus.getDefault().post(new MqttActionEvent(109, cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                LogProxy.d("topic is " + topic + ",message is " + message.toString() + ", qos is " + message.getQos());
                // Posted sticky, so EventBus keeps the latest TopicMessageEvent and a subscriber
                // that registers after it arrived still receives it.
                EventBus.getDefault().postSticky(new TopicMessageEvent(topic, message));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                LogProxy.d("deliveryComplete");
            }
        });

        mClients.put(profile.getId(), client);

        return client;
    }

    public void connect(MqttAndroidClient client, MqttConnectOptions options){
        try {
            // The call returns at once; the listener later posts code 100 on success or 101 on
            // failure.
            client.connect(options, "Connect", new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogProxy.i("mqtt connection success");
                    EventBus.getDefault().post(new MqttActionEvent(100));
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogProxy.e("mqtt connection failure：", exception);
                    EventBus.getDefault().post(new MqttActionEvent(101, exception));
                }
            });
        } catch (MqttException e) {
            // A failure thrown at once posts the same code 101 as one reported through the
            // listener, so subscribers handle both alike.
            e.printStackTrace();
            LogProxy.e("mqtt connection failure：", e);
            EventBus.getDefault().post(new MqttActionEvent(101, e));
        }
    }

    public void subscribe(MqttAndroidClient client, final String topic, int qos){
        // While not connected the request is dropped with no log and no event, so a caller waiting
        // for code 102 or 103 receives nothing.
        if (isConnected(client)) {
            try {
                client.subscribe(topic, qos, "Subscribe", new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        LogProxy.i("mqtt subscribe success：" + topic);
                        EventBus.getDefault().post(new MqttActionEvent(102));
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        LogProxy.e("mqtt subscribe failure：" + topic, exception);
                        // Failure events carry the topic while success events do not, so a
                        // listener can tell which subscription failed but not which one succeeded.
                        EventBus.getDefault().post(new MqttActionEvent(topic, 103, exception));
                    }
                });
            } catch (MqttException e) {
                e.printStackTrace();
                LogProxy.e("mqtt subscribe failure：" + topic, e);
                EventBus.getDefault().post(new MqttActionEvent(topic, 103, e));
            }

        }
    }

    public void unsubscribe(MqttAndroidClient client, final String topic) {
        if (isConnected(client)) {
            try {
                client.unsubscribe(topic, "Unsubscribe", new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        LogProxy.i("mqtt unsubscribe success：" + topic);
                        EventBus.getDefault().post(new MqttActionEvent(104));
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        LogProxy.e("mqtt unsubscribe failure：" + topic, exception);
                        EventBus.getDefault().post(new MqttActionEvent(topic, 105, exception));
                    }
                });
            } catch (MqttException e) {
                e.printStackTrace();
                LogProxy.e("mqtt unsubscribe failure：" + topic, e);
                EventBus.getDefault().post(new MqttActionEvent(topic, 105, e));
            }

        }
    }

    /**
     * Same pattern as subscribe and unsubscribe: 106 on success, 107 with the topic on failure,
     * nothing at all when not connected.
     */
    public void publish(MqttAndroidClient client, final String topic, MqttMessage message){
        if (isConnected(client)) {
            try {
                client.publish(topic, message, "Publish", new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        LogProxy.i("mqtt publish success: " + topic);
                        EventBus.getDefault().post(new MqttActionEvent(106));
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        LogProxy.e("mqtt publish failure：" + topic, exception);
                        EventBus.getDefault().post(new MqttActionEvent(topic, 107, exception));
                    }
                });
            } catch (MqttException e) {
                e.printStackTrace();
                LogProxy.e("mqtt publish failure：" + topic, e);
                EventBus.getDefault().post(new MqttActionEvent(topic, 107, e));
            }
        }
    }

    /**
     * Returns true when the client was already disconnected or the disconnect request was sent,
     * and false only when disconnect throws; Paho's no-argument disconnect is asynchronous, so
     * true does not mean the connection has closed yet.
     */
    public boolean disconnect(MqttAndroidClient client){
        if (!isConnected(client)){
            return true;
        }
        try {
            client.disconnect();
            return true;
        } catch (MqttException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called only from release, which clears the map afterwards.
     */
    private void disconnectAllClient() {
        for (MqttAndroidClient client : mClients.values()){
            disconnect(client);
            // Releases the client's Android service resources after the disconnect request, so the
            // client is not to be used again.
            client.unregisterResources();
        }
    }

    /**
     * Null-safe, so callers can pass the result of getClient for an unknown id.
     */
    public boolean isConnected(MqttAndroidClient client){
        try {
            return client != null && client.isConnected();
        } catch (IllegalArgumentException e) {
            // paho's MqttService forgets a client's handle once that client has disconnected
            return false;
        }
    }

    public MqttAndroidClient getClient(String clientId){
        return mClients.get(clientId);
    }

    /**
     * Does nothing for an unknown id; otherwise disconnects, unregisters and removes the client,
     * so a later createClient with that id builds a new one.
     */
    public void removeClient(String clientId) {
        if (getClient(clientId) != null){
            disconnect(getClient(clientId));
            getClient(clientId).unregisterResources();
            mClients.remove(clientId);
        }
    }
}
