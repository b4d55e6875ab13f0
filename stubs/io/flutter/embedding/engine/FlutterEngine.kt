// Stand-in for Flutter's engine, which can't be had here: it only holds the messenger that the
// channels register on. No Dart VM, no threads, no native code.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

/**
 * Built without a Context, unlike Flutter's engine.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
