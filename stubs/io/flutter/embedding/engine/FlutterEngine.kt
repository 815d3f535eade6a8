// Stand-in for Flutter's FlutterEngine and DartExecutor: no Dart VM, only the messenger that joins
// the method channels to the Dart side's end.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
