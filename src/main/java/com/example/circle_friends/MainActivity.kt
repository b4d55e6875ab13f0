/*
 * Hosts the Flutter UI and links it to native Android features through two channels. The method
 * channel sends Dart calls to handlers that open a URL, open the device's app store page, start
 * analytics with event tracking, or record a page view. The event channel only stores the sink
 * Dart hands over when it starts listening. onCreate initialises the Baidu statistics service with
 * authorisation off and configures the tracking SDK. The call named initJuLiang later switches
 * authorisation on and starts both services, so page-view events are meant to follow it.
 */
package com.example.circle_friends

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.baidu.mobstat.StatService

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

import unnamed.AdSettings
import unnamed.TrackingHelper

class MainActivity: FlutterActivity(), MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private lateinit var channel: MethodChannel
    private lateinit var channelEvent: EventChannel
    /**
     * Holds the sink Dart supplies through onListen; it stays null until Dart starts listening on
     * the event channel.
     */
    private var eventSink: EventChannel.EventSink? = null

  /**
   * Built in initAd and then passed to TrackingHelper.init; it stays null if the AdSettings
   * constructor throws.
   */
  private var settings: AdSettings? = null

    private val appKey = "YOUR_BAIDU_MOBSTAT_APP_KEY"
    private val statChannel = "android_market"

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        println(6666)
    }

    /**
     * Posts the action to the main looper, so it runs on the UI thread after at least millis
     * milliseconds even when called from another thread.
     */
    fun delayed(millis: Long, action: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed({ action() }, millis)
    }

    /**
     * Registers this activity as the handler for both channels on the engine's messenger;
     * onMethodCall and onListen are reached only through these registrations, and the channel
     * names must match those used on the Dart side.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        channel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "circle_friends_channel"
        )
        channel.setMethodCallHandler(this)

        channelEvent = EventChannel(  flutterEngine.dartExecutor.binaryMessenger,
            "circle_friends_channel_event")
        channelEvent.setStreamHandler(this)

    }
    /**
     * Sets the AdSettings feature switches before TrackingHelper.init receives the configured
     * object, and the gzip flag is set on TrackingHelper before init. Any exception, including one
     * from the constructor, is printed and skips the remaining steps, while onCreate continues.
     */
    fun initAd(){
        try {
            settings = AdSettings("YOUR_TRACKING_APP_ID","YOUR_TRACKING_KEY")
        // 配置选项
          settings?.setAdTypeFilter(0)
          settings?.setClipboardEnabled(false)
          settings?.setShowInteractive(false)
          settings?.setAmsMonitorEnabled(false)
          settings!!.setLogEnabled(false)
        if (settings != null) {
          settings!!.setScreenOrientationEnabled(true)
        }
        if (settings != null) {
            settings!!.setBatteryEnabled(true)
        }
        if (settings != null) {
            settings!!.setCpuCountEnabled(true)
        }
        if (settings != null) {
            settings!!.setNetworkTypeEnabled(true)
        }
        TrackingHelper.setGzipEnabled(true)
          TrackingHelper.init(this, settings!!)
        } catch (e:Exception){
        println(e)
        }
    }



    /**
     * Launches whatever activity handles ACTION_VIEW for the parsed URI; if none exists the
     * exception is swallowed, so the Dart caller still gets a success reply.
     */
    fun openUrl(myContext: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            intent.data = Uri.parse(url)
            myContext.startActivity(intent)
        } catch (e: Exception) {
        }
    }


    /**
     * Picks a vendor store intent by matching the lowercased manufacturer. For example, "Xiaomi"
     * becomes "xiaomi" and selects the mimarket scheme pinned to the Xiaomi store package. The
     * when branches are checked in order and the first substring match wins; any other brand gets
     * the generic market scheme.
     */
    fun openAppStore(myContext: Context, packageName: String) {
        val brand = Build.MANUFACTURER.lowercase()
        try {
            val intent: Intent
            when {
                // 小米
                brand.contains("xiaomi") || brand.contains("redmi") -> {
                    intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("mimarket://details?id=$packageName")
                        setPackage("com.xiaomi.market")
                    }
                }
                // OPPO
                brand.contains("oppo") -> {
                    intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("oppomarket://details?packagename=$packageName")
                        setPackage("com.oppo.market")
                    }
                }
                // vivo
                brand.contains("vivo") -> {
                    intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("vivomarket://details?id=$packageName")
                        setPackage("com.bbk.appstore")
                    }
                }
                // 华为
                brand.contains("huawei") || brand.contains("honor") -> {
                    intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("appmarket://details?id=$packageName")
                        setPackage("com.huawei.appmarket")
                    }
                }
                // 魅族
                brand.contains("meizu") -> {
                    intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("mzmarket://details?package_name=$packageName")
                        setPackage("com.meizu.mstore")
                    }
                }
                // 三星
                brand.contains("samsung") -> {
                    intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("samsungapps://ProductDetail/$packageName")
                        setPackage("com.sec.android.app.samsungapps")
                    }
                }
                // 默认使用 market://
                else -> {
                    intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("market://details?id=$packageName")
                    }
                }
            }

            // Starting the vendor intent throws when the pinned store package is absent. Only then
            // is the generic market scheme tried, and it is checked with resolveActivity first, so
            // a device with no store app skips straight to the web fallbacks.
            try {
                myContext.startActivity(intent)
                return
            } catch (e: Exception) {
                Log.d(
                    ContentValues.TAG,
                    "Failed to open app store: ${e.message}"
                );

                try {
                    val marketIntent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("market://details?id=$packageName")
                    }
                    if (marketIntent.resolveActivity(myContext.packageManager) != null) {
                        myContext.startActivity(marketIntent)
                        return
                    }
                } catch (e2: Exception) {
                    Log.d(
                        ContentValues.TAG,
                        "Failed to open market://: ${e2.message}"
                    );
                }

            }

            // 商店打开失败时依次尝试网页版商店和官网
            try {
                // Reached only when both store attempts failed, because each successful launch
                // returns early.
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                }
                myContext.startActivity(intent)
            } catch (e: Exception) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse("http://homepage.example")
                    }
                    myContext.startActivity(intent)
                } catch (e: Exception) {
                    Log.e(
                        ContentValues.TAG,
                        "Failed to open any URL: ${e.message}"
                    );
                    Toast.makeText(myContext, "无法打开应用商店", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            // Catches anything thrown outside the inner handlers and goes straight to the home
            // page, with the toast as the last resort.
            Log.e(ContentValues.TAG, "Error in toUpdate: ${e.message}")
            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("http://homepage.example")
                }
                myContext.startActivity(intent)
            } catch (e2: Exception) {
                Toast.makeText(myContext, "无法打开应用商店", Toast.LENGTH_SHORT).show()
            }
        }
    }
    override fun onCancel(arguments: Any?) {

    }

    /**
     * Statistics start with the authorised state set to false until initJuLiang turns it on, and
     * initAd runs during creation rather than on request from Dart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatService.init(this, appKey, statChannel)
        StatService.setAuthorizedState(this, false);
        initAd()
    }

    /**
     * Stores the sink so native code can push events to Dart while the stream is open.
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    /**
     * Checks the method name in separate if blocks, and each matched branch replies once. For
     * openUrl, toUpdate and view_record the arguments are cast to String, so a non-string argument
     * throws ClassCastException before any reply.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Formatted once per call as year-month-day and 24-hour time in the default time zone,
        // then attached to the events below as start_time.
        val start_time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))
        if (call.method == "openUrl") {
            val myUrl = call.arguments as String
            openUrl(this,myUrl)
            result.success("")
        }
        if (call.method == "toUpdate") {
            val packageName = call.arguments as String
            openAppStore(this,packageName)
            result.success("")
        }
        if (call.method == "initJuLiang") {
          // Switches statistics authorisation on first; the start itself is deferred by 1000 ms on
          // the main looper, while the tracking events below are sent immediately.
          StatService.setAuthorizedState(this, true);

            delayed(1000){
                StatService.start(this);
            }

            val parameter = JSONObject()
            try {
                // Start the tracker before sending any events. The reply is sent only after all
                // three events are queued; a failure is replied as an error.
                TrackingHelper.start()
                TrackingHelper.onEvent("launch_app")
                TrackingHelper.onEvent("active")
                parameter.put("start_time", start_time)
                parameter.put("origin_event", "app启动")
                TrackingHelper.onEventWithParams(
                    "game_addiction",
                    parameter
                )
                result.success("")
            } catch (e:Exception){
                e.printStackTrace()
                result.error("initJuLiang", e.message, null)
            }
        }

        // Only the JSON puts are wrapped, so a failed put just leaves that field out; the view and
        // active_register events are still sent, and the reply is success unless TrackingHelper
        // throws.
        if (call.method == "view_record") {
            val page_name = call.arguments as String
            val parameter = JSONObject()
            try {

                parameter.put("start_time", start_time)

                parameter.put("page_name", page_name)


            } catch (e:Exception){
                e.printStackTrace()
            }
            TrackingHelper.onEventWithParams(
                "view",
                parameter
            )
            TrackingHelper.onEvent("active_register")
            result.success("")
        }
    }

}
