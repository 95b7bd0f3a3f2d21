/*
 * Defines the "PririvanCallAudio" native module: it hands the names "onMicSilenced" and
 * "onCallTick" to the builder, adds hooks under the MODULE_DESTROY and ON_USER_LEAVES_ACTIVITY
 * keys, and registers named functions for call ringing, sounds, a call service, the speakerphone,
 * video view rounding and picture-in-picture. For each function, the argument and return types are
 * looked up in shared caches and built on a miss, and then the function is stored by name. The
 * companion helpers run work either on the main looper or on the module's lazily created handler.
 * They keep the scheduled runnable and the audio recording callback in module fields, so each
 * helper can cancel or replace what an earlier call set up.
 */
package unnamed

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Rational

import java.lang.ref.WeakReference

import expo.modules.kotlin.events.EventListener
import expo.modules.kotlin.events.EventName
import expo.modules.kotlin.functions.SyncFunctionComponent
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.tracing.ExpoTrace
import expo.modules.kotlin.types.AnyType
import expo.modules.kotlin.types.AnyTypeProvider
import expo.modules.kotlin.types.CppType
import expo.modules.kotlin.types.KClassifiers
import expo.modules.kotlin.types.KTypes
import expo.modules.kotlin.types.LazyKType
import expo.modules.kotlin.types.LazyKTypes
import expo.modules.kotlin.types.ReturnType
import expo.modules.kotlin.types.ReturnTypeProvider

class PririvanCallAudioModule : Module(), CallAudioModule {
    companion object {
        @JvmStatic
        fun postToMainThread(function: ZeroArgFunction) {
            Handler(Looper.getMainLooper()).post(ZeroArgRunnable(6, function))
        }

        @JvmStatic
        fun sendCallTick(module: PririvanCallAudioModule, wake: Boolean) {
            // When no context is available this returns without posting anything, so no tick is
            // delivered in that state.
            val ctx = module.appContext.reactContextHolder.get() ?: return
            Handler(Looper.getMainLooper()).post(CallTickEvent(ctx, module, wake))
        }

        @JvmStatic
        fun scheduleWake(module: PririvanCallAudioModule, enabled: Boolean) {
            // Any pending runnable is removed first, so repeated calls do not stack scheduled
            // runnables; passing false only cancels.
            module.ringRunnable?.let { module.getHandler().removeCallbacks(it) }
            module.ringRunnable = null
            if (!enabled) return

            val tick = RepeatedCallTick(module, 1)
                module.ringRunnable = tick
                // The runnable runs after 1000 ms on the module's handler and stays in
                // ringRunnable, so a later call can remove it.
                module.getHandler().postDelayed(tick, 1000)
        }

        @JvmStatic
        fun updateRecordingCallback(module: PririvanCallAudioModule, enabled: Boolean) {
            // Audio recording callbacks exist only from Android 10 (API 29), so on older versions
            // this skips both registering and unregistering.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return

            // If there is no context or no AudioManager, the call returns early and leaves the
            // fields as they were.
            val audioManager =
                module.appContext.reactContextHolder.get()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                    ?: return

            val current = module.recordingCallback

            if (!enabled) {
                // An error from unregistering is swallowed, so the fields below are still cleared
                // and the module ends up holding no callback.
                current?.let { try { audioManager.unregisterAudioRecordingCallback(it) } catch (_: Exception) {} }
                module.recordingCallback = null
                module.recordingActive = false
            } else if (current == null) {
                val callback = MicSilencedCallback(module)
                    module.recordingCallback = callback
                    try {
                        audioManager.registerAudioRecordingCallback(callback, module.getHandler())
                    } catch (_: Exception) {
                        // Clearing the field after a failed registration lets the next enabling
                        // call try again instead of treating a callback as active.
                        module.recordingCallback = null
                    }
                }
        }
    }

    /**
     * Set only while a callback is registered with the AudioManager; updateRecordingCallback reads
     * it to decide whether to register or unregister.
     */
    var recordingCallback: MicSilencedCallback? = null
    /**
     * Reset to false whenever the recording callback is removed.
     */
    var recordingActive = false

    var pendingCallId: Int? = null

    @Volatile
    var activityRef: WeakReference<Activity>? = null
    /**
     * Created on first use through getHandler, which casts its value to Handler.
     */
    val handlerLazy = lazy(LazyInitializer(6))
    /**
     * The runnable posted by scheduleWake, kept so it can be removed before a new one is posted or
     * when scheduling is turned off.
     */
    var ringRunnable: RepeatedCallTick? = null
    /**
     * Removed from the handler and cleared by cancelScheduledWake.
     */
    var wakeRunnable: ScheduledWake? = null

    /**
     * Read by buildPipParams on Android 12 and later to set auto-enter for picture-in-picture.
     */
    var pipEnabled = false
    var floatingResumed = false

    override fun definition(): ModuleDefinitionData {
        ExpoTrace.begin("[ExpoModulesCore] ${PririvanCallAudioModule::class.java}.ModuleDefinition")
        // The call in the finally block runs whether building succeeds or throws, and it pairs
        // with the call made just before this try.
        try {
            val builder = ModuleDefinitionBuilder(this)
                builder.Name("PririvanCallAudio")

                builder.Events("onMicSilenced", "onCallTick")
                // The destruction hook is registered before any function and is stored in the
                // builder's event map under its own key.
                builder.listeners[EventName.MODULE_DESTROY] = EventListener(EventName.MODULE_DESTROY, CallAudioHook(this, 3))

            // Each argument type comes from the cache, or is built on a miss
            val tickConverters = builder.converters()
            // Argument types are cached under a pair of the boxed class and a false flag. A type
            // built on a miss is used only for this function and is not written back to that
            // cache.
            var tickArg = AnyTypeProvider.types()[Pair(KTypes.classRef(Boolean::class.javaObjectType), false)]
            if (tickArg == null) {
                // A failure while describing Boolean is caught and read as null, which falls back
                // to a description built from the raw Boolean class.
                val tickKt = runCatching { LazyKType(KClassifiers.forBasicType(CppType.BOOLEAN), CallAudioTypeProviders.tickType) }.getOrNull()
                tickArg = AnyType(tickKt ?: LazyKTypes.fromType(KTypes.typeRef(Boolean::class.java)), tickConverters)
            }
            // Return types are cached per class as well
            var tickReturn = ReturnTypeProvider.types()[Unit::class.java]
            if (tickReturn == null) {
                tickReturn = ReturnType(knownType(Unit::class.java) ?: KTypes.typeRef(Unit::class.java))
                ReturnTypeProvider.types()[Unit::class.java] = tickReturn
            }
            // Functions are stored by name, so registering the same name again would replace the
            // earlier entry; the array lists the argument types in call order.
            builder.functions()["setCallTick"] = SyncFunctionComponent("setCallTick", arrayOf<AnyType>(tickArg),
                tickReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 2),)

            val pipConverters = builder.converters()
            var pipArg = AnyTypeProvider.types()[Pair(KTypes.classRef(Boolean::class.javaObjectType), false)]
            if (pipArg == null) {
                val pipKt = runCatching { LazyKType(KClassifiers.forBasicType(CppType.BOOLEAN), CallAudioTypeProviders.pipType) }.getOrNull()
                pipArg = AnyType(pipKt ?: LazyKTypes.fromType(KTypes.typeRef(Boolean::class.java)), pipConverters)
            }
            var pipReturn = ReturnTypeProvider.types()[Unit::class.java]
            if (pipReturn == null) {
                pipReturn = ReturnType(knownType(Unit::class.java) ?: KTypes.typeRef(Unit::class.java))
                ReturnTypeProvider.types()[Unit::class.java] = pipReturn
            }
            builder.functions()["setPipEnabled"] = SyncFunctionComponent("setPipEnabled", arrayOf<AnyType>(pipArg),
                pipReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 3),)

            // Functions that take no arguments are declared with an empty array and a return type
            // described from Any.
            var isInPipReturn = ReturnTypeProvider.types()[Any::class.java]
            if (isInPipReturn == null) {
                isInPipReturn = ReturnType(knownType(Any::class.java) ?: KTypes.typeRef(Any::class.java))
                ReturnTypeProvider.types()[Any::class.java] = isInPipReturn
            }
            builder.functions()["isInPip"] = SyncFunctionComponent("isInPip", arrayOf<AnyType>(),
                isInPipReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 8),)

            var resumedReturn = ReturnTypeProvider.types()[Any::class.java]
            if (resumedReturn == null) {
                resumedReturn = ReturnType(knownType(Any::class.java) ?: KTypes.typeRef(Any::class.java))
                ReturnTypeProvider.types()[Any::class.java] = resumedReturn
            }
            builder.functions()["isResumedWhileFloating"] = SyncFunctionComponent("isResumedWhileFloating", arrayOf<AnyType>(),
                resumedReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 9),)

            var leavePipReturn = ReturnTypeProvider.types()[Any::class.java]
            if (leavePipReturn == null) {
                leavePipReturn = ReturnType(knownType(Any::class.java) ?: KTypes.typeRef(Any::class.java))
                ReturnTypeProvider.types()[Any::class.java] = leavePipReturn
            }
            builder.functions()["leavePip"] = SyncFunctionComponent("leavePip", arrayOf<AnyType>(),
                leavePipReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 10),)

            // This hook goes into the same map as the destruction hook but under its own event
            // key, so neither replaces the other.
            builder.listeners[EventName.ON_USER_LEAVES_ACTIVITY] = EventListener(EventName.ON_USER_LEAVES_ACTIVITY, CallAudioHook(this, 4))

            val wakeConverters = builder.converters()
            // setScheduleWake and roundVideoViews each take one Double, so they look up the same
            // cache key.
            var wakeArg = AnyTypeProvider.types()[Pair(KTypes.classRef(Double::class.javaObjectType), false)]
            if (wakeArg == null) {
                val wakeKt = runCatching { LazyKType(KClassifiers.forBasicType(CppType.DOUBLE), CallAudioTypeProviders.wakeType) }.getOrNull()
                wakeArg = AnyType(wakeKt ?: LazyKTypes.fromType(KTypes.typeRef(Double::class.java)), wakeConverters)
            }
            var wakeReturn = ReturnTypeProvider.types()[Unit::class.java]
            if (wakeReturn == null) {
                wakeReturn = ReturnType(knownType(Unit::class.java) ?: KTypes.typeRef(Unit::class.java))
                ReturnTypeProvider.types()[Unit::class.java] = wakeReturn
            }
            builder.functions()["setScheduleWake"] = SyncFunctionComponent("setScheduleWake", arrayOf<AnyType>(wakeArg),
                wakeReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 4),)

            val roundConverters = builder.converters()
            var roundArg = AnyTypeProvider.types()[Pair(KTypes.classRef(Double::class.javaObjectType), false)]
            if (roundArg == null) {
                val roundKt = runCatching { LazyKType(KClassifiers.forBasicType(CppType.DOUBLE), CallAudioTypeProviders.roundType) }.getOrNull()
                roundArg = AnyType(roundKt ?: LazyKTypes.fromType(KTypes.typeRef(Double::class.java)), roundConverters)
            }
            var roundReturn = ReturnTypeProvider.types()[Unit::class.java]
            if (roundReturn == null) {
                roundReturn = ReturnType(knownType(Unit::class.java) ?: KTypes.typeRef(Unit::class.java))
                ReturnTypeProvider.types()[Unit::class.java] = roundReturn
            }
            builder.functions()["roundVideoViews"] = SyncFunctionComponent("roundVideoViews", arrayOf<AnyType>(roundArg),
                roundReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 5),)

            var appAwayReturn = ReturnTypeProvider.types()[Any::class.java]
            if (appAwayReturn == null) {
                appAwayReturn = ReturnType(knownType(Any::class.java) ?: KTypes.typeRef(Any::class.java))
                ReturnTypeProvider.types()[Any::class.java] = appAwayReturn
            }
            // This function's handler, like those of startRingback and stopRinging, is built
            // without a reference to this module. Each CallAudioFunction handler, by contrast,
            // receives the module and a distinct index.
            builder.functions()["appAway"] = SyncFunctionComponent("appAway", arrayOf<AnyType>(),
                appAwayReturn,
                StaticCallAudioFunction(27),)

            var cancelRingReturn = ReturnTypeProvider.types()[Any::class.java]
            if (cancelRingReturn == null) {
                cancelRingReturn = ReturnType(knownType(Any::class.java) ?: KTypes.typeRef(Any::class.java))
                ReturnTypeProvider.types()[Any::class.java] = cancelRingReturn
            }
            builder.functions()["cancelCallRing"] = SyncFunctionComponent("cancelCallRing", arrayOf<AnyType>(),
                cancelRingReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 11),)

            var startRingingReturn = ReturnTypeProvider.types()[Any::class.java]
            if (startRingingReturn == null) {
                startRingingReturn = ReturnType(knownType(Any::class.java) ?: KTypes.typeRef(Any::class.java))
                ReturnTypeProvider.types()[Any::class.java] = startRingingReturn
            }
            builder.functions()["startRinging"] = SyncFunctionComponent("startRinging", arrayOf<AnyType>(),
                startRingingReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 12),)

            var ringbackReturn = ReturnTypeProvider.types()[Any::class.java]
            if (ringbackReturn == null) {
                ringbackReturn = ReturnType(knownType(Any::class.java) ?: KTypes.typeRef(Any::class.java))
                ReturnTypeProvider.types()[Any::class.java] = ringbackReturn
            }
            builder.functions()["startRingback"] = SyncFunctionComponent("startRingback", arrayOf<AnyType>(),
                ringbackReturn,
                StaticCallAudioFunction(28),)

            var stopRingingReturn = ReturnTypeProvider.types()[Any::class.java]
            if (stopRingingReturn == null) {
                stopRingingReturn = ReturnType(knownType(Any::class.java) ?: KTypes.typeRef(Any::class.java))
                ReturnTypeProvider.types()[Any::class.java] = stopRingingReturn
            }
            builder.functions()["stopRinging"] = SyncFunctionComponent("stopRinging", arrayOf<AnyType>(),
                stopRingingReturn,
                StaticCallAudioFunction(29),)

            var messageSoundReturn = ReturnTypeProvider.types()[Any::class.java]
            if (messageSoundReturn == null) {
                messageSoundReturn = ReturnType(knownType(Any::class.java) ?: KTypes.typeRef(Any::class.java))
                ReturnTypeProvider.types()[Any::class.java] = messageSoundReturn
            }
            builder.functions()["playMessageSound"] = SyncFunctionComponent("playMessageSound", arrayOf<AnyType>(),
                messageSoundReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 13),)

            val channelConverters = builder.converters()
            var channelArg = AnyTypeProvider.types()[Pair(KTypes.classRef(String::class.java), false)]
            if (channelArg == null) {
                val channelKt = runCatching { LazyKType(KClassifiers.forBasicType(CppType.STRING), CallAudioTypeProviders.channelType) }.getOrNull()
                channelArg = AnyType(channelKt ?: LazyKTypes.fromType(KTypes.typeRef(String::class.java)), channelConverters)
            }
            var channelReturn = ReturnTypeProvider.types()[Unit::class.java]
            if (channelReturn == null) {
                channelReturn = ReturnType(knownType(Unit::class.java) ?: KTypes.typeRef(Unit::class.java))
                ReturnTypeProvider.types()[Unit::class.java] = channelReturn
            }
            builder.functions()["ensureRingChannel"] = SyncFunctionComponent("ensureRingChannel", arrayOf<AnyType>(channelArg),
                channelReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 0),)

            val serviceConverters = builder.converters()
            // startCallService takes two strings and then a Boolean, in that order, and each is
            // converted using the same converter set taken from builder.converters().
            var firstServiceArg = AnyTypeProvider.types()[Pair(KTypes.classRef(String::class.java), false)]
            if (firstServiceArg == null) {
                val firstServiceKt = runCatching { LazyKType(KClassifiers.forBasicType(CppType.STRING), CallAudioTypeProviders.serviceTitleType) }.getOrNull()
                firstServiceArg = AnyType(firstServiceKt ?: LazyKTypes.fromType(KTypes.typeRef(String::class.java)), serviceConverters)
            }
            var secondServiceArg = AnyTypeProvider.types()[Pair(KTypes.classRef(String::class.java), false)]
            if (secondServiceArg == null) {
                val secondServiceKt = runCatching { LazyKType(KClassifiers.forBasicType(CppType.STRING), CallAudioTypeProviders.serviceTextType) }.getOrNull()
                secondServiceArg = AnyType(secondServiceKt ?: LazyKTypes.fromType(KTypes.typeRef(String::class.java)), serviceConverters)
            }
            var flagServiceArg = AnyTypeProvider.types()[Pair(KTypes.classRef(Boolean::class.javaObjectType), false)]
            if (flagServiceArg == null) {
                val flagServiceKt = runCatching { LazyKType(KClassifiers.forBasicType(CppType.BOOLEAN), CallAudioTypeProviders.serviceMicrophoneType) }.getOrNull()
                flagServiceArg = AnyType(flagServiceKt ?: LazyKTypes.fromType(KTypes.typeRef(Boolean::class.java)), serviceConverters)
            }
            var serviceReturn = ReturnTypeProvider.types()[Unit::class.java]
            if (serviceReturn == null) {
                serviceReturn = ReturnType(knownType(Unit::class.java) ?: KTypes.typeRef(Unit::class.java))
                ReturnTypeProvider.types()[Unit::class.java] = serviceReturn
            }
            builder.functions()["startCallService"] = SyncFunctionComponent("startCallService", arrayOf<AnyType>(
                    firstServiceArg,
                    secondServiceArg,
                    flagServiceArg,),
                serviceReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 1),)

            var stopServiceReturn = ReturnTypeProvider.types()[Any::class.java]
            if (stopServiceReturn == null) {
                stopServiceReturn = ReturnType(knownType(Any::class.java) ?: KTypes.typeRef(Any::class.java))
                ReturnTypeProvider.types()[Any::class.java] = stopServiceReturn
            }
            builder.functions()["stopCallService"] = SyncFunctionComponent("stopCallService", arrayOf<AnyType>(),
                stopServiceReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 6),)

            var speakerReturn = ReturnTypeProvider.types()[Any::class.java]
            if (speakerReturn == null) {
                speakerReturn = ReturnType(knownType(Any::class.java) ?: KTypes.typeRef(Any::class.java))
                ReturnTypeProvider.types()[Any::class.java] = speakerReturn
            }
            builder.functions()["resetSpeakerphone"] = SyncFunctionComponent("resetSpeakerphone", arrayOf<AnyType>(),
                speakerReturn,
                    CallAudioFunction(this@PririvanCallAudioModule, 7),)
            // The finished definition is taken from the builder only after every function and hook
            // has been added.
            return builder.build()
        } finally {
                ExpoTrace.end()
        }
    }

    fun getHandler(): Handler = handlerLazy.value as Handler

    /**
     * When nothing is scheduled, this only sets the field to null again.
     */
    fun cancelScheduledWake() {
        wakeRunnable?.let { getHandler().removeCallbacks(it) }
        wakeRunnable = null
    }

    fun buildPipParams(): PictureInPictureParams? {
        // Picture-in-picture parameters need Android 8.0 (API 26), so below that the method
        // returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null

        val builder =
            PictureInPictureParams.Builder().setAspectRatio(Rational(9, 16))
        // Auto-enter exists only from Android 12 (API 31), so on versions 8 to 11 the params carry
        // just the aspect ratio and pipEnabled has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(pipEnabled)
        }
        return builder.build()
    }
}
