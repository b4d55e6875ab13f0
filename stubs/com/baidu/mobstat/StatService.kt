// Stand-in for Baidu's mobile stats SDK, which can't be had here: each call writes one log line
// (tag StatService) with what it was given. Nothing is sent anywhere.
package com.baidu.mobstat

import android.content.Context
import android.util.Log

object StatService {
    private const val TAG = "StatService"
    private var authorized = false

    fun init(context: Context, appKey: String, channel: String) {
        Log.d(TAG, "init appKey=$appKey channel=$channel")
    }

    fun setAuthorizedState(context: Context, state: Boolean) {
        authorized = state
        Log.d(TAG, "setAuthorizedState $state")
    }

    fun start(context: Context) {
        Log.d(TAG, "start authorized=$authorized")
    }
}
