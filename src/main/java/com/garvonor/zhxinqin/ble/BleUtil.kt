/*
 * Runs timed Bluetooth LE scans and republishes everything they produce on the default EventBus.
 * scanLeDevicesByScanner starts a low-latency scan with the given filters and posts SCAN_START.
 * After SCAN_PERIOD, the main-thread Handler runs mScanPeriodEnd, which stops the scan and posts
 * SCAN_LOOP_END; stopScanLe can end the scan earlier and posts SCAN_STOP only when asked. Each
 * ScanResult from mScanCallback is posted as it is, and a receiver registered in init posts the
 * action string of every Bluetooth state or location provider change. mScanning records whether a
 * scan is active, so a stop only calls the scanner after a start.
 */
package com.garvonor.zhxinqin.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.garvonor.zhxinqin.ble.model.ScanStatus
import com.quanelio.commonlib.log.LogProxy
import org.greenrobot.eventbus.EventBus

/**
 * 蓝牙工具类：用适配器的BluetoothLeScanner按过滤条件扫描，扫描状态(ScanStatus)、扫描结果(ScanResult)
 * 以及蓝牙、定位状态变化的广播action都通过EventBus发出
 */
class BleUtil private constructor(private val context: Context) {
    companion object {
        /**
         * 一次扫描的时长，到时停止扫描并发出SCAN_LOOP_END
         */
        const val SCAN_PERIOD = 10_000L

        private var sInstance: BleUtil? = null

        @Synchronized
        fun getInstance(context: Context): BleUtil {
            val app = context.applicationContext
            // Reuses the held instance only when it was built with this same application context;
            // otherwise a new instance replaces it, and that instance's init registers another
            // receiver.
            return sInstance?.takeIf { it.context === app } ?: BleUtil(app).also { sInstance = it }
        }
    }

    /**
     * Main-looper handler that times the scan period; stopScanLe removes its pending end, so an
     * old timer never ends a stopped or restarted scan.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    private var mScanning = false

    private val mScanPeriodEnd = Runnable {
        stopScanLe(false)
        postStatus(ScanStatus.SCAN_LOOP_END)
    }

    private val mScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            EventBus.getDefault().post(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { EventBus.getDefault().post(it) }
        }

        override fun onScanFailed(errorCode: Int) {
            LogProxy.e("scan failed: $errorCode")
        }
    }

    init {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                EventBus.getDefault().post(intent.action)
            }
        }, filter)
    }

    private fun adapter(): BluetoothAdapter? =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter

    fun isBluetoothEnabled(): Boolean = adapter()?.isEnabled == true

    fun scanLeDevicesByScanner(filters: MutableList<ScanFilter>) {
        // Null when there is no Bluetooth service, no adapter, or the adapter is off; in that case
        // nothing starts and no status is posted.
        val scanner = adapter()?.takeIf { it.isEnabled }?.bluetoothLeScanner
        if (scanner == null) {
            LogProxy.e("bluetooth is off, scan not started")
            return
        }
        // Stops any running scan and clears the pending period end without posting SCAN_STOP. A
        // second call therefore restarts the period instead of leaving two scans and two timers.
        stopScanLe(false)
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        scanner.startScan(filters, settings, mScanCallback)
        mScanning = true
        postStatus(ScanStatus.SCAN_START)
        mHandler.postDelayed(mScanPeriodEnd, SCAN_PERIOD)
    }

    /**
     * @param notify 为true时发出SCAN_STOP
     */
    fun stopScanLe(notify: Boolean) {
        mHandler.removeCallbacks(mScanPeriodEnd)
        if (mScanning) {
            mScanning = false
            // Skipped when Bluetooth is already off, because then there is no scanner to stop;
            // mScanning is cleared either way.
            adapter()?.takeIf { it.isEnabled }?.bluetoothLeScanner?.stopScan(mScanCallback)
        }
        if (notify) {
            postStatus(ScanStatus.SCAN_STOP)
        }
    }

    private fun postStatus(status: Int) {
        EventBus.getDefault().post(ScanStatus().apply { this.status = status })
    }
}
