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

import kotlin.Pair
import kotlin.Unit

class PririvanCallAudioModule : zm3(), CallAudioModule {
    companion object {
        @JvmStatic
        fun postToMainThread(mz: mz1) {
            Handler(Looper.getMainLooper()).post(b5(6, mz))
        }

        @JvmStatic
        fun sendCallTick(c: PririvanCallAudioModule, z: Boolean) {
            // When no context is available this returns without posting anything, so no tick is
            // delivered in that state.
            val ctx = c.appContext.reactContextHolder.get() ?: return
            Handler(Looper.getMainLooper()).post(q50(ctx, c, z))
        }

        @JvmStatic
        fun scheduleWake(c: PririvanCallAudioModule, z: Boolean) {
            // Any pending runnable is removed first, so repeated calls do not stack scheduled
            // runnables; passing false only cancels.
            c.ringRunnable?.let { c.getHandler().removeCallbacks(it) }
            c.ringRunnable = null
            if (!z) return

            val w = r50(c, 1)
                c.ringRunnable = w
                // The runnable runs after 1000 ms on the module's handler and stays in
                // ringRunnable, so a later call can remove it.
                c.getHandler().postDelayed(w, 1000)
        }

        @JvmStatic
        fun updateRecordingCallback(c: PririvanCallAudioModule, z: Boolean) {
            // Audio recording callbacks exist only from Android 10 (API 29), so on older versions
            // this skips both registering and unregistering.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return

            // If there is no context or no AudioManager, the call returns early and leaves the
            // fields as they were.
            val audioManager =
                c.appContext.reactContextHolder.get()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                    ?: return

            val current = c.recordingCallback

            if (!z) {
                // An error from unregistering is swallowed, so the fields below are still cleared
                // and the module ends up holding no callback.
                current?.let { try { audioManager.unregisterAudioRecordingCallback(it) } catch (_: Exception) {} }
                c.recordingCallback = null
                c.recordingActive = false
            } else if (current == null) {
                val callback = b60(c)
                    c.recordingCallback = callback
                    try {
                        audioManager.registerAudioRecordingCallback(callback, c.getHandler())
                    } catch (_: Exception) {
                        // Clearing the field after a failed registration lets the next enabling
                        // call try again instead of treating a callback as active.
                        c.recordingCallback = null
                    }
                }
        }
    }

    /**
     * Set only while a callback is registered with the AudioManager; updateRecordingCallback reads
     * it to decide whether to register or unregister.
     */
    var recordingCallback: b60? = null
    /**
     * Reset to false whenever the recording callback is removed.
     */
    var recordingActive = false

    var _pendingCallId: Int? = null

    @Volatile
    var activityRef: WeakReference<Activity>? = null
    /**
     * Created on first use through getHandler, which casts its value to Handler.
     */
    val handlerLazy = zk5(u5(6))
    /**
     * The runnable posted by scheduleWake, kept so it can be removed before a new one is posted or
     * when scheduling is turned off.
     */
    var ringRunnable: r50? = null
    /**
     * Removed from the handler and cleared by cancelScheduledWake.
     */
    var wakeRunnable: mc? = null

    /**
     * Read by buildPipParams on Android 12 and later to set auto-enter for picture-in-picture.
     */
    var pipEnabled = false
    var floatingResumed = false

    override fun definition(): dn3 {
        m00.f("[ExpoModulesCore] ${PririvanCallAudioModule::class.java.toString()}.ModuleDefinition")
        // The call in the finally block runs whether building succeeds or throws, and it pairs
        // with the call made just before this try.
        try {
            var builder = cn3(this)
                builder.k("PririvanCallAudio")

                builder.b("onMicSilenced", "onCallTick")
                // The destruction hook is registered before any function and is stored in the
                // builder's event map under its own key.
                builder.n()[eh1.MODULE_DESTROY] = uw(eh1.MODULE_DESTROY, t50(this, 3))

            // Each argument type comes from the cache, or is built on a miss
            val tickConverters = builder.h()
            // Argument types are cached under a pair of the boxed class and a false flag. A type
            // built on a miss is used only for this function and is not written back to that
            // cache.
            var tickArg = xb.a()[Pair(tt4.a(Boolean::class.javaObjectType), false)] as tb?
            if (tickArg == null) {
                // A failure while describing Boolean is caught and read as null, which falls back
                // to a description built from the raw Boolean class.
                val tickResult: Any = try {
                    kt5(d42.z(sz3.k), z50.s)
                } catch (e: Throwable) {
                    uy5.p(e)
                }
                val tickKt = (if (py4.b(tickResult)) null else tickResult) as kt5?
                tickArg = tb(tickKt ?: om4.t0(tt4.e(Boolean::class.java)), tickConverters)
            }
            // Return types are cached per class as well
            var tickReturn = vy4.a()[Unit::class.java] as ty4?
            if (tickReturn == null) {
                tickReturn = ty4(xn.q(Unit::class.java) ?: xn.r(Unit::class.java, null))
                vy4.a()[Unit::class.java] = tickReturn
            }
            // Functions are stored by name, so registering the same name again would replace the
            // earlier entry; the array lists the argument types in call order.
            builder.j()["setCallTick"] = uk5("setCallTick", arrayOf<tb>(tickArg),
                tickReturn,
                    y50(this@PririvanCallAudioModule, 2),)

            val pipConverters = builder.h()
            var pipArg = xb.a()[Pair(tt4.a(Boolean::class.javaObjectType), false)] as tb?
            if (pipArg == null) {
                val pipResult: Any = try {
                    kt5(d42.z(sz3.k), z50.t)
                } catch (e: Throwable) {
                    uy5.p(e)
                }
                val pipKt = (if (py4.b(pipResult)) null else pipResult) as kt5?
                pipArg = tb(pipKt ?: om4.t0(tt4.e(Boolean::class.java)), pipConverters)
            }
            var pipReturn = vy4.a()[Unit::class.java] as ty4?
            if (pipReturn == null) {
                pipReturn = ty4(xn.q(Unit::class.java) ?: xn.r(Unit::class.java, null))
                vy4.a()[Unit::class.java] = pipReturn
            }
            builder.j()["setPipEnabled"] = uk5("setPipEnabled", arrayOf<tb>(pipArg),
                pipReturn,
                    y50(this@PririvanCallAudioModule, 3),)

            // Functions that take no arguments are declared with an empty array and a return type
            // described from Any.
            var isInPipReturn = vy4.a()[Any::class.java] as ty4?
            if (isInPipReturn == null) {
                isInPipReturn = ty4(xn.q(Any::class.java) ?: xn.r(Any::class.java, null))
                vy4.a()[Any::class.java] = isInPipReturn
            }
            builder.j()["isInPip"] = uk5("isInPip", arrayOf<tb>(),
                isInPipReturn,
                    y50(this@PririvanCallAudioModule, 8),)

            var resumedReturn = vy4.a()[Any::class.java] as ty4?
            if (resumedReturn == null) {
                resumedReturn = ty4(xn.q(Any::class.java) ?: xn.r(Any::class.java, null))
                vy4.a()[Any::class.java] = resumedReturn
            }
            builder.j()["isResumedWhileFloating"] = uk5("isResumedWhileFloating", arrayOf<tb>(),
                resumedReturn,
                    y50(this@PririvanCallAudioModule, 9),)

            var leavePipReturn = vy4.a()[Any::class.java] as ty4?
            if (leavePipReturn == null) {
                leavePipReturn = ty4(xn.q(Any::class.java) ?: xn.r(Any::class.java, null))
                vy4.a()[Any::class.java] = leavePipReturn
            }
            builder.j()["leavePip"] = uk5("leavePip", arrayOf<tb>(),
                leavePipReturn,
                    y50(this@PririvanCallAudioModule, 10),)

            // This hook goes into the same map as the destruction hook but under its own event
            // key, so neither replaces the other.
            builder.n()[eh1.ON_USER_LEAVES_ACTIVITY] = uw(eh1.ON_USER_LEAVES_ACTIVITY, t50(this, 4))

            val wakeConverters = builder.h()
            // setScheduleWake and roundVideoViews each take one Double, so they look up the same
            // cache key.
            var wakeArg = xb.a()[Pair(tt4.a(Double::class.javaObjectType), false)] as tb?
            if (wakeArg == null) {
                val wakeResult: Any = try {
                    kt5(d42.z(sz3.g), z50.u)
                } catch (e: Throwable) {
                    uy5.p(e)
                }
                val wakeKt = (if (py4.b(wakeResult)) null else wakeResult) as kt5?
                wakeArg = tb(wakeKt ?: om4.t0(tt4.e(Double::class.java)), wakeConverters)
            }
            var wakeReturn = vy4.a()[Unit::class.java] as ty4?
            if (wakeReturn == null) {
                wakeReturn = ty4(xn.q(Unit::class.java) ?: xn.r(Unit::class.java, null))
                vy4.a()[Unit::class.java] = wakeReturn
            }
            builder.j()["setScheduleWake"] = uk5("setScheduleWake", arrayOf<tb>(wakeArg),
                wakeReturn,
                    y50(this@PririvanCallAudioModule, 4),)

            val roundConverters = builder.h()
            var roundArg = xb.a()[Pair(tt4.a(Double::class.javaObjectType), false)] as tb?
            if (roundArg == null) {
                val roundResult: Any = try {
                    kt5(d42.z(sz3.g), z50.v)
                } catch (e: Throwable) {
                    uy5.p(e)
                }
                val roundKt = (if (py4.b(roundResult)) null else roundResult) as kt5?
                roundArg = tb(roundKt ?: om4.t0(tt4.e(Double::class.java)), roundConverters)
            }
            var roundReturn = vy4.a()[Unit::class.java] as ty4?
            if (roundReturn == null) {
                roundReturn = ty4(xn.q(Unit::class.java) ?: xn.r(Unit::class.java, null))
                vy4.a()[Unit::class.java] = roundReturn
            }
            builder.j()["roundVideoViews"] = uk5("roundVideoViews", arrayOf<tb>(roundArg),
                roundReturn,
                    y50(this@PririvanCallAudioModule, 5),)

            var appAwayReturn = vy4.a()[Any::class.java] as ty4?
            if (appAwayReturn == null) {
                appAwayReturn = ty4(xn.q(Any::class.java) ?: xn.r(Any::class.java, null))
                vy4.a()[Any::class.java] = appAwayReturn
            }
            // This function's handler, like those of startRingback and stopRinging, is built
            // without a reference to this module. Each y50 handler, by contrast, receives the
            // module and a distinct index.
            builder.j()["appAway"] = uk5("appAway", arrayOf<tb>(),
                appAwayReturn,
                c7(27),)

            var cancelRingReturn = vy4.a()[Any::class.java] as ty4?
            if (cancelRingReturn == null) {
                cancelRingReturn = ty4(xn.q(Any::class.java) ?: xn.r(Any::class.java, null))
                vy4.a()[Any::class.java] = cancelRingReturn
            }
            builder.j()["cancelCallRing"] = uk5("cancelCallRing", arrayOf<tb>(),
                cancelRingReturn,
                    y50(this@PririvanCallAudioModule, 11),)

            var startRingingReturn = vy4.a()[Any::class.java] as ty4?
            if (startRingingReturn == null) {
                startRingingReturn = ty4(xn.q(Any::class.java) ?: xn.r(Any::class.java, null))
                vy4.a()[Any::class.java] = startRingingReturn
            }
            builder.j()["startRinging"] = uk5("startRinging", arrayOf<tb>(),
                startRingingReturn,
                    y50(this@PririvanCallAudioModule, 12),)

            var ringbackReturn = vy4.a()[Any::class.java] as ty4?
            if (ringbackReturn == null) {
                ringbackReturn = ty4(xn.q(Any::class.java) ?: xn.r(Any::class.java, null))
                vy4.a()[Any::class.java] = ringbackReturn
            }
            builder.j()["startRingback"] = uk5("startRingback", arrayOf<tb>(),
                ringbackReturn,
                c7(28),)

            var stopRingingReturn = vy4.a()[Any::class.java] as ty4?
            if (stopRingingReturn == null) {
                stopRingingReturn = ty4(xn.q(Any::class.java) ?: xn.r(Any::class.java, null))
                vy4.a()[Any::class.java] = stopRingingReturn
            }
            builder.j()["stopRinging"] = uk5("stopRinging", arrayOf<tb>(),
                stopRingingReturn,
                c7(29),)

            var messageSoundReturn = vy4.a()[Any::class.java] as ty4?
            if (messageSoundReturn == null) {
                messageSoundReturn = ty4(xn.q(Any::class.java) ?: xn.r(Any::class.java, null))
                vy4.a()[Any::class.java] = messageSoundReturn
            }
            builder.j()["playMessageSound"] = uk5("playMessageSound", arrayOf<tb>(),
                messageSoundReturn,
                    y50(this@PririvanCallAudioModule, 13),)

            val channelConverters = builder.h()
            var channelArg = xb.a()[Pair(tt4.a(String::class.java), false)] as tb?
            if (channelArg == null) {
                val channelResult: Any = try {
                    kt5(d42.z(sz3.i), z50.w)
                } catch (e: Throwable) {
                    uy5.p(e)
                }
                val channelKt = (if (py4.b(channelResult)) null else channelResult) as kt5?
                channelArg = tb(channelKt ?: om4.t0(tt4.e(String::class.java)), channelConverters)
            }
            var channelReturn = vy4.a()[Unit::class.java] as ty4?
            if (channelReturn == null) {
                channelReturn = ty4(xn.q(Unit::class.java) ?: xn.r(Unit::class.java, null))
                vy4.a()[Unit::class.java] = channelReturn
            }
            builder.j()["ensureRingChannel"] = uk5("ensureRingChannel", arrayOf<tb>(channelArg),
                channelReturn,
                    y50(this@PririvanCallAudioModule, 0),)

            val serviceConverters = builder.h()
            // startCallService takes two strings and then a Boolean, in that order, and each is
            // converted using the same converter set taken from builder.h().
            var firstServiceArg = xb.a()[Pair(tt4.a(String::class.java), false)] as tb?
            if (firstServiceArg == null) {
                val firstServiceResult: Any = try {
                    kt5(d42.z(sz3.i), z50.p)
                } catch (e: Throwable) {
                    uy5.p(e)
                }
                val firstServiceKt = (if (py4.b(firstServiceResult)) null else firstServiceResult) as kt5?
                firstServiceArg = tb(firstServiceKt ?: om4.t0(tt4.e(String::class.java)), serviceConverters)
            }
            var secondServiceArg = xb.a()[Pair(tt4.a(String::class.java), false)] as tb?
            if (secondServiceArg == null) {
                val secondServiceResult: Any = try {
                    kt5(d42.z(sz3.i), z50.q)
                } catch (e: Throwable) {
                    uy5.p(e)
                }
                val secondServiceKt = (if (py4.b(secondServiceResult)) null else secondServiceResult) as kt5?
                secondServiceArg = tb(secondServiceKt ?: om4.t0(tt4.e(String::class.java)), serviceConverters)
            }
            var flagServiceArg = xb.a()[Pair(tt4.a(Boolean::class.javaObjectType), false)] as tb?
            if (flagServiceArg == null) {
                val flagServiceResult: Any = try {
                    kt5(d42.z(sz3.k), z50.r)
                } catch (e: Throwable) {
                    uy5.p(e)
                }
                val flagServiceKt = (if (py4.b(flagServiceResult)) null else flagServiceResult) as kt5?
                flagServiceArg = tb(flagServiceKt ?: om4.t0(tt4.e(Boolean::class.java)), serviceConverters)
            }
            var serviceReturn = vy4.a()[Unit::class.java] as ty4?
            if (serviceReturn == null) {
                serviceReturn = ty4(xn.q(Unit::class.java) ?: xn.r(Unit::class.java, null))
                vy4.a()[Unit::class.java] = serviceReturn
            }
            builder.j()["startCallService"] = uk5("startCallService", arrayOf<tb>(
                    firstServiceArg,
                    secondServiceArg,
                    flagServiceArg,),
                serviceReturn,
                    y50(this@PririvanCallAudioModule, 1),)

            var stopServiceReturn = vy4.a()[Any::class.java] as ty4?
            if (stopServiceReturn == null) {
                stopServiceReturn = ty4(xn.q(Any::class.java) ?: xn.r(Any::class.java, null))
                vy4.a()[Any::class.java] = stopServiceReturn
            }
            builder.j()["stopCallService"] = uk5("stopCallService", arrayOf<tb>(),
                stopServiceReturn,
                    y50(this@PririvanCallAudioModule, 6),)

            var speakerReturn = vy4.a()[Any::class.java] as ty4?
            if (speakerReturn == null) {
                speakerReturn = ty4(xn.q(Any::class.java) ?: xn.r(Any::class.java, null))
                vy4.a()[Any::class.java] = speakerReturn
            }
            builder.j()["resetSpeakerphone"] = uk5("resetSpeakerphone", arrayOf<tb>(),
                speakerReturn,
                    y50(this@PririvanCallAudioModule, 7),)
            // The finished definition is taken from the builder only after every function and hook
            // has been added.
            var _dn3Finalized = builder.l()
            return _dn3Finalized
        } finally {
                m00.h()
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
            w73.f().setAspectRatio(Rational(9, 16))
        // Auto-enter exists only from Android 12 (API 31), so on versions 8 to 11 the params carry
        // just the aspect ratio and pipEnabled has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ql.o(builder.setAutoEnterEnabled(pipEnabled))
        }
        return builder.build()
    }
}
