// Stand-in for Flutter's FlutterActivity (no registry here serves Flutter's embedding): an Activity
// whose onCreate hands a FlutterEngine to configureFlutterEngine. No Dart code runs; the engine's
// messenger is the Dart side's end of the method channels.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    val context: Context
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this).also { configureFlutterEngine(it) }
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
