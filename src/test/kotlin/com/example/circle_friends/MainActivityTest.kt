/*
 * Robolectric tests that build MainActivity anew for each test, send calls as the Dart side would,
 * and check the effects. The effects checked are the replies, Robolectric's queue of started
 * intents, the latest toast, and the lines logged under the StatService and TrackingHelper tags.
 * Launch already logs two lines per tag, so the event checks drop those first. Delayed work is
 * checked by moving the main looper forward by hand.
 */
package com.example.circle_friends

import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import unnamed.TrackingHelper

/**
 * Robolectric shadow that makes TrackingHelper.start throw; it acts only in a test whose Config
 * names it and instruments the unnamed package.
 */
@Implements(TrackingHelper::class)
class FailingTrackingStart {
    @Implementation
    fun start(): Unit = throw IllegalStateException("tracker down")
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Matches a stamp of digits grouped 4-2-2 with dashes, then a space, then 2:2:2 with colons.
     */
    private val time = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
    private fun started() = activity.startedIntents().toList()
    /**
     * Makes starting an intent that no activity resolves throw ActivityNotFoundException, so these
     * tests reach the failure path.
     */
    private fun failUnhandledIntents() = shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)

    @Test
    fun launchRegistersChannelsAndSetsUpStatsAndTracker() {
        assertSame(activity, activity.handler("circle_friends_channel"))
        assertSame(activity, activity.handler("circle_friends_channel_event"))
        assertEquals(listOf("init appKey=YOUR_BAIDU_MOBSTAT_APP_KEY channel=android_market", "setAuthorizedState false"), logs("StatService"))
        // AdSettings prints its values in the order they were set, so this also fixes the order of
        // the setter calls.
        assertEquals(listOf("setGzipEnabled true",
            "init appId=YOUR_TRACKING_APP_ID {adTypeFilter=0, clipboard=false, showInteractive=false, amsMonitor=false, " +
                "log=false, screenOrientation=true, battery=true, cpuCount=true, networkType=true}"), logs("TrackingHelper"))
    }

    @Test
    fun openUrlStartsViewIntent() {
        assertEquals("", activity.call("openUrl", "https://example.org/a"))
        val intent = started().single()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/a", intent.dataString)
    }

    @Test
    fun openUrlWithNoHandlerStartsNothingAndReplies() {
        failUnhandledIntents()
        assertEquals("", activity.call("openUrl", "https://example.org/a"))
        assertEquals(emptyList<Intent>(), started())
    }

    @Test
    fun toUpdateOpensStoreOfManufacturer() {
        // One activity serves all three cases; started() takes the intents off the queue, so each
        // turn sees only its own.
        for ((brand, uri, store) in listOf(
            Triple("Xiaomi", "mimarket://details?id=a.b", "com.xiaomi.market"),
            Triple("HONOR", "appmarket://details?id=a.b", "com.huawei.appmarket"),
            Triple("Nokia", "market://details?id=a.b", null))) {
            // The manufacturer changes between calls, so this holds only if toUpdate reads it on
            // each call.
            ShadowBuild.setManufacturer(brand)
            assertEquals("", activity.call("toUpdate", "a.b"))
            val intent = started().single()
            assertEquals(uri, intent.dataString)
            assertEquals(store, intent.`package`)
        }
    }

    @Test
    fun toUpdateWithNoStoreShowsToast() {
        failUnhandledIntents()
        ShadowBuild.setManufacturer("vivo")
        assertEquals("", activity.call("toUpdate", "a.b"))
        assertEquals(emptyList<Intent>(), started())
        assertEquals("无法打开应用商店", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun initJuLiangStartsTrackerThenSendsEventsAndStartsStatsASecondLater() {
        assertEquals("", activity.call("initJuLiang", null))
        // Skips the setGzipEnabled and init lines logged at launch.
        val events = logs("TrackingHelper").drop(2)
        assertEquals(listOf("start", "event launch_app started=true", "event active started=true"), events.take(3))
        assertTrue(events[3], events[3].matches(Regex("""event game_addiction \{"start_time":"$time","origin_event":"app启动"} started=true""")))
        val looper = shadowOf(Looper.getMainLooper())
        // At 999 ms the stats start has not run; one more millisecond runs it, so it is posted
        // 1000 ms ahead.
        looper.idleFor(Duration.ofMillis(999))
        assertEquals("setAuthorizedState true", logs("StatService").last())
        looper.idleFor(Duration.ofMillis(1))
        assertEquals("start authorized=true", logs("StatService").last())
    }

    @Test
    @Config(shadows = [FailingTrackingStart::class], instrumentedPackages = ["unnamed"])
    fun initJuLiangRepliesErrorWhenTrackerFails() {
        // The tracker's exception reaches the reply as error code initJuLiang with its message.
        assertEquals("error initJuLiang: tracker down", activity.call("initJuLiang", null))
    }

    @Test
    fun viewRecordSendsViewThenActiveRegister() {
        assertEquals("", activity.call("view_record", "home"))
        val events = logs("TrackingHelper").drop(2)
        // started=false holds whatever earlier tests did, because launch calls
        // TrackingHelper.init, which resets the flag.
        assertTrue(events[0], events[0].matches(Regex("""event view \{"start_time":"$time","page_name":"home"} started=false""")))
        assertEquals(listOf("event active_register started=false"), events.drop(1))
    }
}
