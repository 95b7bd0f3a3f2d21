/*
 * Activity results by key: each registered key has a request code, under which ActivityLauncher
 * starts the contract's activity for a result; the keys launched and not yet answered are kept.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent

/** The base of a launcher of activities for a result. */
abstract class ContinuationBase

/** Makes the intent that asks for a result from [input]. */
fun interface ResultContract {
    fun createIntent(context: Context, input: Any?): Intent
}

class ResultRegistry(private val activity: Activity) {
    @JvmField val requestCodes = LinkedHashMap<String, Int>()
    @JvmField val launchedKeys = ArrayList<String>()

    fun dispatchLaunch(requestCode: Int, contract: ResultContract, input: Any?) =
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode)

    fun unregister(key: String) {
        requestCodes.remove(key)
        launchedKeys.remove(key)
    }
}

object Errors {
    /** Throws IllegalStateException with [parts] joined. */
    @JvmStatic
    fun fail(vararg parts: Any?): Nothing = throw IllegalStateException(parts.joinToString(""))
}
