/*
 * Forwards resumeWith to a wrapped ResumeCallback while reporting its own fixed CallbackContext
 * instead of the delegate's.
 */
package unnamed;

public final class ContinuationDelegate implements ResumeCallback, CallerFrame {
    public final ResumeCallback delegate;
    public final CallbackContext context;

    public ContinuationDelegate(ResumeCallback continuation, CallbackContext callbackContext) {
        this.delegate = continuation;
        this.context = callbackContext;
    }

    @Override
    public final CallerFrame getCallerFrame() {
        // The delegate is exposed as the caller frame only when it implements CallerFrame;
        // otherwise the chain of frames ends here with null.
        if (this.delegate instanceof CallerFrame) {
            return (CallerFrame) this.delegate;
        }
        return null;
    }

    @Override
    public final CallbackContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object result) {
        this.delegate.resumeWith(result);
    }
}
