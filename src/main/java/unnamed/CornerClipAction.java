/*
 * Rounds the corners of small video views in the current activity. invoke converts the dp radius
 * to pixels with the screen density, caps the view size at 260 dp, and walks the window's decor
 * view tree. For example, at density 3 a 12 dp radius becomes 36 px, and views up to 780 px wide
 * and 1560 px tall qualify. Any exception is swallowed, so a failure partway through can leave
 * only some views clipped, and Unit is still returned.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import kotlin.Unit;
import kotlin.text.StringsKt;

public final class CornerClipAction implements ZeroArgFunction {

    public final CallAudioModule contextProvider;
    public final double cornerRadiusDp;

    public CornerClipAction(CallAudioModule module, double cornerRadiusDp) {
        super();
        this.contextProvider = module;
        this.cornerRadiusDp = cornerRadiusDp;
    }

    // Rounds the corners of small WebRTC video views; other views are searched recursively.
    public static final void applyOutlineClip(int maxSizePx, float radPx, View view) {
        boolean isVideoView;
        ViewGroup childViews;
        String cls = view.getClass().getName();
        if(StringsKt.contains(cls, "WebRTCView", false)) {
            int w = view.getWidth();
            // A width of 0, such as on a view not yet laid out, excludes the view. The height may
            // be up to twice the width limit.
            boolean sizeOk = w >= 1 && w <= maxSizePx;
            if(sizeOk) {
                int h = view.getHeight();
                isVideoView = h >= 1 && h <= maxSizePx * 2;
            }
            else {
                isVideoView = false;
            }
            if(isVideoView) {
                view.setOutlineProvider(new RoundedOutlineProvider(radPx));
                view.setClipToOutline(true);
                view.invalidateOutline();
                // Only the direct children of a matched view are clipped, and the walk does not
                // descend past a matched view.
                childViews = view instanceof ViewGroup ? ((ViewGroup)view) : null;
                if(childViews != null) {
                    int count = childViews.getChildCount();
                    for(int i = 0; i < count; ++i) {
                        View child = childViews.getChildAt(i);
                        child.setOutlineProvider(new RoundedOutlineProvider(radPx));
                        child.setClipToOutline(true);
                        child.invalidateOutline();
                    }
                }
                return;
            }
        }
        // This is also reached for a WebRTC view of the wrong size, so its subtree is still
        // searched.
        childViews = view instanceof ViewGroup ? ((ViewGroup)view) : null;
        if(childViews != null) {
            int count1 = childViews.getChildCount();
            for(int i1 = 0; i1 < count1; ++i1) {
                View child1 = childViews.getChildAt(i1);
                CornerClipAction.applyOutlineClip(maxSizePx, radPx, child1);
            }
        }
    }

    @Override
    public Object invoke() {
        try {
            Activity activity = this.contextProvider.getAppContext().getCurrentActivity();
            if(activity != null) {
                Resources resources = activity.getResources();
                float density = resources.getDisplayMetrics().density;
                float radiusPx = (float)(this.cornerRadiusDp * ((double)density));
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                int maxSizePx = (int)(260.0f * density);
                CornerClipAction.applyOutlineClip(maxSizePx, radiusPx, decorView);
            }
        }
        catch(Exception ignored) {
        }
        return Unit.INSTANCE;
    }
}
