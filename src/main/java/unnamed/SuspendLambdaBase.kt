/*
 * The base of a suspend block written as a class: made afresh for each run by create with the
 * continuation that takes its result, and run by invokeSuspend with the result it resumes with.
 */
package unnamed

/** Takes the result of a run. */
interface ContinuationHandle {
    fun resumeWith(result: Any?)
}

/** The scope a block runs in. */
interface CoroutineScopeHandle

abstract class SuspendLambdaBase(
    @JvmField val arity: Int,
    @JvmField val completion: ContinuationHandle?,
) : ContinuationHandle {
    abstract fun create(value: Any?, completion: ContinuationHandle): ContinuationHandle

    abstract fun invokeSuspend(result: Any?): Any?

    /** Runs the block with [result] and hands its own result on. */
    override fun resumeWith(result: Any?) {
        val out = try {
            invokeSuspend(result)
        } catch (e: Throwable) {
            ResultFailure(e)
        }
        completion?.resumeWith(out)
    }
}

/** A failure caught while running a block, handed on as its result. */
class ResultFailure(val exception: Throwable)

object ResultChecks {
    /** Throws the failure that [result] holds, if it is one. */
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        if (result is ResultFailure) throw result.exception
    }
}
