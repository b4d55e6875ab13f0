// Stand-in for the ad-tracking SDK, which can't be had here: the settings keep what they are given,
// and each TrackingHelper call writes one log line (tag TrackingHelper). Nothing is sent anywhere.
package unnamed

import android.content.Context
import android.util.Log
import org.json.JSONObject

class AdSettings(private val appId: String, key: String) {
    private val values = linkedMapOf<String, Any>()

    fun setAdTypeFilter(filter: Int) { values["adTypeFilter"] = filter }
    fun setClipboardEnabled(enabled: Boolean) { values["clipboard"] = enabled }
    fun setShowInteractive(enabled: Boolean) { values["showInteractive"] = enabled }
    fun setAmsMonitorEnabled(enabled: Boolean) { values["amsMonitor"] = enabled }
    fun setLogEnabled(enabled: Boolean) { values["log"] = enabled }
    fun setScreenOrientationEnabled(enabled: Boolean) { values["screenOrientation"] = enabled }
    fun setBatteryEnabled(enabled: Boolean) { values["battery"] = enabled }
    fun setCpuCountEnabled(enabled: Boolean) { values["cpuCount"] = enabled }
    fun setNetworkTypeEnabled(enabled: Boolean) { values["networkType"] = enabled }

    override fun toString() = "appId=$appId $values"
}

object TrackingHelper {
    private const val TAG = "TrackingHelper"
    private var started = false

    fun setGzipEnabled(enabled: Boolean) {
        Log.d(TAG, "setGzipEnabled $enabled")
    }

    fun init(context: Context, settings: AdSettings) {
        started = false
        Log.d(TAG, "init $settings")
    }

    fun start() {
        started = true
        Log.d(TAG, "start")
    }

    fun onEvent(name: String) {
        Log.d(TAG, "event $name started=$started")
    }

    fun onEventWithParams(name: String, params: JSONObject) {
        Log.d(TAG, "event $name $params started=$started")
    }
}
