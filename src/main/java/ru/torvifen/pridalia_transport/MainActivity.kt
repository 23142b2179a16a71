/*
 * Connects a Flutter app to Android services. When the engine is configured, plugins are
 * registered, two method channels are bound to handlers in this activity, and a notification
 * channel is made sure to exist. The toast channel shows a short toast built from the call's
 * "text" argument. The logcat channel dumps the device log through a child process and returns it
 * as one string, or an error when reading fails.
 */
package ru.torvifen.pridalia_transport

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.widget.Toast

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MainActivity: FlutterActivity() {
    private val toastChannelName = "evras_ts/toast"
    private val logcatChannelName = "ruk.auto.logcat"

    /**
     * Answers "showToast" by showing the "text" argument briefly and replying null, and reports
     * any other method name as not implemented.
     */
    private fun onToastCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result?) {
        when (call.method) {
            "showToast" -> {
                Toast.makeText(
                    activity.applicationContext,
                    call.argument<CharSequence>("text"),
                    Toast.LENGTH_SHORT
                ).show()
                result?.success(null)
            }
            else -> result?.notImplemented()
        }
    }

    /**
     * Only "execLogcat" is handled, and a null from readLogcat becomes an "UNAVAILABLE" error
     * reply.
     */
    private fun onExecLogcat(activity: MainActivity, call: MethodCall, result: MethodChannel.Result?) {
        if (call.method == "execLogcat") {
            val logs = readLogcat()
            if (logs != null) {
                result!!.success(logs)
            } else {
                result!!.error("UNAVAILABLE", "logs not available.", null)
            }
        } else
            result?.notImplemented()
    }

    private fun readLogcat(): String? {
        var result: String?
        try {
            // With "-d", logcat dumps the current buffer and exits, so readText reaches the end
            // instead of waiting on a live stream.
            val process = Runtime.getRuntime().exec("logcat -d")
            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
            // use closes the reader even when reading throws.
            result = bufferedReader.use { it.readText() }
            process.destroy()
        } catch (ex: IOException) {
            // An IOException gives null, which the caller answers as an error.
            result = null
        }
        return result
    }

    private fun ensureNotificationChannel() {
        // Notification channels exist only from API 26 (O), so below that this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creation is skipped when the channel id already exists, so configuring the engine
            // again leaves the channel as it is.
            if (mgr.getNotificationChannel("default_ruk_auto") == null) {
                val channel = NotificationChannel( "default_ruk_auto",
                    "RUK ECO", NotificationManager.IMPORTANCE_HIGH)
                channel.description = ""
                // A null sound makes notifications on this channel silent.
                channel.setSound(null, null)
                mgr.createNotificationChannel(channel)
            }
        }
    }

    override fun onDestroy() {
        // The engine's platform views are detached from native code before the superclass tears
        // the activity down.
        this.flutterEngine?.platformViewsController?.onDetachedFromJNI()
        super.onDestroy()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Plugins are registered first, then both channels are bound, and the notification channel
        // is checked last, each time the engine is configured.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        val activity = this
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger,
            toastChannelName).setMethodCallHandler { call, result -> onToastCall(activity, call, result) }
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger,
            logcatChannelName).setMethodCallHandler { call, result -> onExecLogcat(activity, call, result) }
        ensureNotificationChannel()
    }
}
