// The start. Android's launcher and the app's Dart side don't exist here: this launches MainActivity
// under Robolectric, listens on the event channel and sends each call of -Dcalls ("method=argument"
// words) on the method channel, printing the reply, the intents started and any toast.
// -Dmanufacturer sets Build.MANUFACTURER; -DcheckActivities=true makes unhandled intents fail.
package com.example.circle_friends

import android.os.Looper
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Gives null if nothing is registered under that name; the !! throws if onCreate has not yet made
 * the engine.
 */
fun MainActivity.handler(channel: String) = flutterEngine!!.dartExecutor.binaryMessenger.handlers[channel]

/** Each intent started since the last look, as Android records it. */
fun MainActivity.startedIntents() = generateSequence { shadowOf(this).nextStartedActivity }

/** Sends one call on "circle_friends_channel" as the Dart side does; returns the reply, or "no reply". */
fun MainActivity.call(method: String, argument: Any?): Any? {
    // Stays "no reply" if the handler answers neither way before returning, as with a reply posted
    // for later.
    var reply: Any? = "no reply"
    (handler("circle_friends_channel") as MethodChannel.MethodCallHandler).onMethodCall(
        MethodCall(method, argument),
        object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            // Errors become one string, e.g. code initJuLiang and message tracker down give "error
            // initJuLiang: tracker down".
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode: $errorMessage" }
        })
    return reply
}

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        // A missing or empty property leaves Robolectric's default manufacturer.
        System.getProperty("manufacturer").orEmpty().ifEmpty { null }?.let { ShadowBuild.setManufacturer(it) }
        // With true, starting an intent that no activity resolves throws
        // ActivityNotFoundException; otherwise Robolectric records it as started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(System.getProperty("checkActivities") == "true")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        (activity.handler("circle_friends_channel_event") as EventChannel.StreamHandler)
            .onListen(null, object : EventChannel.EventSink {})
        for (word in System.getProperty("calls").orEmpty().split(' ').filter { it.isNotEmpty() }) {
            val parts = word.split('=', limit = 2)
            println("call ${parts[0]} ${parts.getOrNull(1) ?: ""}")
            try {
                println("reply \"${activity.call(parts[0], parts.getOrNull(1))}\"")
            } catch (e: Exception) {
                println("error $e")
            }
            // Reading the sequence takes each intent off Robolectric's queue, so each call prints
            // only its own.
            activity.startedIntents().forEach { println("started ${it.action} ${it.data}") }
            ShadowToast.getTextOfLatestToast()?.let { println("toast $it") }
            // Clears the toast so that a later call doesn't print it again.
            ShadowToast.reset()
        }
        // Runs main-looper work posted up to a second ahead, such as the stats start that
        // initJuLiang delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    }
}
