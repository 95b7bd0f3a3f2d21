/*
 * An animator listener that, on every frame, invalidates the parent of the target view held in the
 * host's state so that the parent redraws.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimationInvalidator implements ValueAnimator.AnimatorUpdateListener {

    public final AnimationHost host;
    public final View view;

    public AnimationInvalidator(AnimationHost host, View view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ((View)((AnimationState)this.host.state).targetView.getParent()).invalidate();
    }
}
