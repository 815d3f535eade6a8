/*
 * Runs MqttManager against a live broker, with Paho's MqttService bound in Robolectric. It checks
 * the statuses posted as MqttActionEvent and the messages posted as sticky TopicMessageEvent.
 * Events gathers both into thread-safe lists, since they arrive from other threads, and the tests
 * poll them with await, which gives up after 5 s. bindService binds the service and registers
 * Events before each test. release drops the clients and clears sticky events after each test, so
 * nothing carries into the next one. Topic and client ids end in System.nanoTime(), so runs do not
 * collide on the broker.
 */
package com.quanelio.commonlib.mqtt

import android.content.ComponentName
import android.content.Intent
import com.garvonor.zhxinqin.await
import com.quanelio.commonlib.mqtt.event.MqttActionEvent
import com.quanelio.commonlib.mqtt.event.TopicMessageEvent
import com.quanelio.commonlib.mqtt.model.ConnectionProfile
import com.quanelio.commonlib.mqtt.model.ProtocolDef
import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.android.service.MqttService
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Against the broker on 127.0.0.1:1883 (mosquitto, started by .ci/run). */
@RunWith(RobolectricTestRunner::class)
class MqttManagerTest {
    class Events {
        val actions = CopyOnWriteArrayList<Int>()
        val messages = CopyOnWriteArrayList<TopicMessageEvent>()

        @Subscribe
        fun onAction(event: MqttActionEvent) {
            actions.add(event.status)
        }

        @Subscribe(sticky = true)
        fun onMessage(event: TopicMessageEvent) {
            messages.add(event)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val events = Events()
    /**
     * A getter, so each use fetches the current instance, which may be a new one after
     * MqttManager.release().
     */
    private val manager get() = MqttManager.getInstance()
    private val topic = "test/" + System.nanoTime()

    /**
     * Each call makes a new client id, so every profile opens its own session; port defaults to
     * 1883.
     */
    private fun profile(id: String, port: String = "1883") =
        ConnectionProfile(id, "client-$id-${System.nanoTime()}", ProtocolDef.URI_TYPE_TCP, "127.0.0.1", port)

    private fun connected(id: String): MqttAndroidClient {
        val client = manager.createClient(app, profile(id))
        manager.connect(client, MqttConnectOptions())
        // Returns only once status 100 has been posted; the tests treat that as connected.
        assertTrue(await { 100 in events.actions })
        return client
    }

    @Before
    fun bindService() {
        // Maps the service's component to the binder Robolectric built, so the client's
        // bindService reaches this MqttService.
        val binder = Robolectric.setupService(MqttService::class.java).onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MqttService::class.java), binder)
        EventBus.getDefault().register(events)
    }

    @After
    fun release() {
        MqttManager.release()
        EventBus.getDefault().unregister(events)
        EventBus.getDefault().removeAllStickyEvents()
    }

    @Test
    fun subscribePublishReceiveUnsubscribeDisconnect() {
        val client = connected("a")
        manager.subscribe(client, topic, 1)
        // The test waits for 102 before publishing, so the subscription exists when the messages
        // arrive.
        assertTrue(await { 102 in events.actions })
        manager.publish(client, topic, MqttMessage("one".toByteArray()).apply { qos = 1 })
        manager.publish(client, topic, MqttMessage("two".toByteArray()).apply { qos = 0 })
        // 106 is awaited twice, once for each publish, at qos 1 and at qos 0.
        assertTrue(await { events.messages.size == 2 && events.actions.count { it == 106 } == 2 })
        // Messages arrive in publish order, each with the qos it was sent with.
        assertEquals(listOf("one" to 1, "two" to 0), events.messages.map { String(it.mqttMessage.payload) to it.mqttMessage.qos })
        assertEquals(topic, events.messages[0].topic)
        manager.unsubscribe(client, topic)
        assertTrue(await { 104 in events.actions })
        // disconnect answers true at once, but the connection closes later, hence the await.
        assertTrue(manager.disconnect(client))
        assertTrue(await { !manager.isConnected(client) })
    }

    @Test
    fun connectWhereNoBrokerListensFails() {
        // Port 1 has no broker listening, so the connect ends in status 101.
        manager.connect(manager.createClient(app, profile("b", "1")), MqttConnectOptions())
        assertTrue(await { 101 in events.actions })
    }

    @Test
    fun subscribeAndPublishWhileNotConnectedPostNothing() {
        val client = manager.createClient(app, profile("c"))
        // The same id returns the client already held, even though the new profile carries another
        // client id.
        assertSame(client, manager.createClient(app, profile("c")))
        assertSame(client, manager.getClient("c"))
        manager.subscribe(client, topic, 0)
        manager.publish(client, topic, MqttMessage("x".toByteArray()))
        manager.unsubscribe(client, topic)
        // Without a connection, subscribe, publish and unsubscribe post no status at all.
        assertEquals(emptyList<Int>(), events.actions)
    }

    @Test
    fun removeClientAndReleaseDisconnect() {
        val first = connected("d")
        // removeClient drops the client from the manager and its connection goes down.
        manager.removeClient("d")
        assertNull(manager.getClient("d"))
        assertTrue(await { !manager.isConnected(first) })
        // Clearing actions makes connected("e") wait for its own 100, not the one left from client
        // d.
        events.actions.clear()
        val second = connected("e")
        // release disconnects the held clients, and the instance fetched afterwards no longer
        // knows the id.
        MqttManager.release()
        assertTrue(await { !manager.isConnected(second) })
        assertNull(MqttManager.getInstance().getClient("e"))
    }

    @Test
    fun losingTheConnectionPosts109() {
        val client = connected("f")
        // A second client with the same client id makes the broker drop the first.
        MqttClient(client.serverURI, client.clientId, MemoryPersistence()).apply { connect(); disconnect(); close() }
        // Waits for 109 after another connection has used the first client's id.
        assertTrue(await { 109 in events.actions })
    }
}
