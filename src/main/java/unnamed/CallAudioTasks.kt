/*
 * The bodies of PririvanCallAudioModule's functions, hooks and scheduled work. CallAudioFunction
 * runs a function of the module by its number and StaticCallAudioFunction one that needs no
 * module; CallAudioHook runs a lifecycle hook. The module's handler (LazyInitializer kind 6, made
 * once by lazy) runs the call tick (RepeatedCallTick), repeated each second while it is on, and the
 * scheduled wake (ScheduledWake); both reach JavaScript as an "onCallTick" event (CallTickEvent),
 * posted on the main looper. MicSilencedCallback sends "onMicSilenced" when the system silences or
 * gives back the app's microphone. Sounds that one function starts and another stops are kept in
 * StaticCallAudioFunction's companion: the looping ringtone and the ringback tone.
 */
package unnamed

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat

/** The module's context, or null after AppLog.reportMissingContext(). */
private fun PririvanCallAudioModule.context(): Context? =
    appContext.reactContextHolder.get().also { if (it == null) AppLog.reportMissingContext() }

/** Function [kind] of [module], called with its converted arguments. */
class CallAudioFunction(private val module: PririvanCallAudioModule, private val kind: Int) : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        with(module) { when (kind) {
            0 -> ensureRingChannel(args[0] as String)
            1 -> startCallService(args[0] as String, args[1] as String, args[2] as Boolean)
            2 -> PririvanCallAudioModule.scheduleWake(this, args[0] as Boolean)
            3 -> {
                pipEnabled = args[0] as Boolean
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity()?.setPictureInPictureParams(buildPipParams()!!)
                }
            }
            4 -> {
                // A wake a number of milliseconds from now, replacing any earlier one.
                cancelScheduledWake()
                val delay = (args[0] as Double).toLong()
                if (delay > 0) ScheduledWake(this).also { wakeRunnable = it; getHandler().postDelayed(it, delay) }
            }
            5 -> PririvanCallAudioModule.postToMainThread(CornerClipAction(this, args[0] as Double))
            6 -> {
                context()?.let { it.stopService(Intent(it, CallService::class.java)) }
                PririvanCallAudioModule.updateRecordingCallback(this, false)
            }
            7 -> (context()?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?)?.let {
                @Suppress("DEPRECATION")
                it.isSpeakerphoneOn = false
            }
            8 -> return activity()?.isInPictureInPictureMode ?: false
            9 -> return floatingResumed
            10 -> activity()?.let {
                // The app's own activity brought back to the front leaves picture-in-picture.
                if (it.isInPictureInPictureMode) {
                    it.startActivity(Intent(it, it.javaClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                }
                floatingResumed = false
            }
            11 -> {
                StaticCallAudioFunction.stopSounds()
                pendingCallId?.let { id -> context()?.getSystemService(NotificationManager::class.java)?.cancel(id) }
                pendingCallId = null
            }
            12 -> context()?.let {
                StaticCallAudioFunction.stopSounds()
                StaticCallAudioFunction.ringtone = StaticCallAudioFunction.play(it, RingtoneManager.TYPE_RINGTONE, AudioAttributes.USAGE_NOTIFICATION_RINGTONE, true)
            }
            13 -> context()?.let { StaticCallAudioFunction.play(it, RingtoneManager.TYPE_NOTIFICATION, AudioAttributes.USAGE_NOTIFICATION, false) }
            else -> throw IllegalArgumentException("no call audio function $kind")
        } }
        return Unit
    }

    private fun PririvanCallAudioModule.activity() = appContext.currentActivity?.also { activityRef = java.lang.ref.WeakReference(it) }

    private fun PririvanCallAudioModule.ensureRingChannel(id: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context()?.getSystemService(NotificationManager::class.java) ?: return
        if (manager.getNotificationChannel(id) != null) return
        val channel = NotificationChannel(id, "Calls", NotificationManager.IMPORTANCE_HIGH)
        channel.setSound(
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build(),
        )
        manager.createNotificationChannel(channel)
    }

    /** Runs the call service with its notification; [watchMicrophone] sends "onMicSilenced" meanwhile. */
    private fun PririvanCallAudioModule.startCallService(title: String, text: String, watchMicrophone: Boolean) {
        val context = context() ?: return
        val intent = Intent(context, CallService::class.java)
            .putExtra(CallService.TITLE, title)
            .putExtra(CallService.TEXT, text)
        ContextCompat.startForegroundService(context, intent)
        PririvanCallAudioModule.updateRecordingCallback(this, watchMicrophone)
    }
}

/** A function that needs no module: 27 appAway, 28 startRingback, 29 stopRinging. */
class StaticCallAudioFunction(private val kind: Int) : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? = when (kind) {
        27 -> {
            // Whether the app is out of the user's sight.
            val state = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(state)
            state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
        28 -> {
            stopSounds()
            tone = ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME).also {
                it.startTone(ToneGenerator.TONE_SUP_RINGTONE)
            }
            Unit
        }
        29 -> stopSounds()
        else -> throw IllegalArgumentException("no call audio function $kind")
    }

    companion object {
        /** The ringtone playing until the sounds are stopped. */
        var ringtone: MediaPlayer? = null
        private var tone: ToneGenerator? = null

        /**
         * Plays the device's default sound of [type] (a RingtoneManager type) for [usage], over and over
         * if [loop], or once and then lets the player go; null when the device has no such sound.
         */
        fun play(context: Context, type: Int, usage: Int, loop: Boolean): MediaPlayer? {
            val player = MediaPlayer()
            return try {
                player.setAudioAttributes(AudioAttributes.Builder().setUsage(usage).build())
                player.setDataSource(context, RingtoneManager.getDefaultUri(type))
                player.isLooping = loop
                if (!loop) player.setOnCompletionListener { it.release() }
                player.prepare()
                player.start()
                player
            } catch (e: Exception) {
                AppLog.log("no sound of type $type: $e")
                player.release()
                null
            }
        }

        fun stopSounds() {
            ringtone?.run { stop(); release() }
            ringtone = null
            tone?.run { stopTone(); release() }
            tone = null
        }
    }
}

/** A hook of the module: 3 on its destruction, 4 when the user leaves the activity. */
class CallAudioHook(private val module: PririvanCallAudioModule, private val kind: Int) : () -> Unit {
    override fun invoke() = with(module) {
        when (kind) {
            3 -> {
                PririvanCallAudioModule.scheduleWake(this, false)
                cancelScheduledWake()
                PririvanCallAudioModule.updateRecordingCallback(this, false)
                StaticCallAudioFunction.stopSounds()
            }
            4 -> {
                val activity = appContext.currentActivity
                if (pipEnabled && activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    !activity.isInPictureInPictureMode
                ) {
                    activityRef = java.lang.ref.WeakReference(activity)
                    floatingResumed = activity.enterPictureInPictureMode(buildPipParams()!!)
                }
            }
            else -> throw IllegalArgumentException("no call audio hook $kind")
        }
    }
}

/** Runs [target] (kind 6, a function of no arguments). */
class ZeroArgRunnable(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        if (kind == 6) (target as ZeroArgFunction).invoke()
    }
}

/** Sends "onCallTick" for [module]; [wake] tells a scheduled wake from the repeated tick. */
class CallTickEvent(private val context: Context, private val module: PririvanCallAudioModule, private val wake: Boolean) : Runnable {
    override fun run() = module.sendEvent("onCallTick", mapOf("wake" to wake))
}

/** The repeated call tick (kind 1): sends a tick and comes again a second later. */
class RepeatedCallTick(private val module: PririvanCallAudioModule, private val kind: Int) : Runnable {
    override fun run() {
        PririvanCallAudioModule.sendCallTick(module, false)
        PririvanCallAudioModule.scheduleWake(module, true)
    }
}

/** The scheduled wake: sends one tick. */
class ScheduledWake(private val module: PririvanCallAudioModule) : Runnable {
    override fun run() {
        module.wakeRunnable = null
        PririvanCallAudioModule.sendCallTick(module, true)
    }
}

/** Sends "onMicSilenced" when the system silences the app's active recording. */
class MicSilencedCallback(private val module: PririvanCallAudioModule) : AudioManager.AudioRecordingCallback() {
    override fun onRecordingConfigChanged(configs: List<AudioRecordingConfiguration>) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        val silenced = configs.any { it.isClientSilenced }
        val wasActive = module.recordingActive
        module.recordingActive = configs.isNotEmpty() && !silenced
        if (wasActive && silenced) module.sendEvent("onMicSilenced")
    }
}

/** An initializer: kind 6 makes the module's handler, on the main looper. */
class LazyInitializer(private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        6 -> Handler(Looper.getMainLooper())
        else -> throw IllegalArgumentException("no initializer $kind")
    }
}
