/*
 * Implements three coroutine bodies, selected by kind, that apply the muted flag to a VideoPlayer.
 * invoke builds a fresh instance through create, carrying over player, muted and kind with the new
 * continuation, then runs invokeSuspend with Unit. Each body first rethrows a failed resume result
 * and only then touches the player.
 */
package unnamed;

import expo.modules.video.player.VideoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class VideoPlaybackTask extends SuspendLambdaBase implements Function2 {
    public final int kind;
    public final VideoPlayer player;
    public final boolean muted;

    public VideoPlaybackTask(VideoPlayer videoPlayer, boolean z, ContinuationHandle continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.player = videoPlayer;
        this.muted = z;
    }

    @Override
    public final ContinuationHandle create(Object obj, ContinuationHandle continuation) {
        // Each kind recreates itself with a kind that leads to the same branch, so a task keeps
        // its behavior across runs.
        switch (this.kind) {
            case 0:
                return new VideoPlaybackTask(this.player, this.muted, continuation, 0);
            case 1:
                return new VideoPlaybackTask(this.player, this.muted, continuation, 1);
            default:
                return new VideoPlaybackTask(this.player, this.muted, continuation, 2);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScopeHandle scope = (CoroutineScopeHandle) obj;
        ContinuationHandle continuation = (ContinuationHandle) obj2;
        switch (this.kind) {
            case 0:
                return ((VideoPlaybackTask) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((VideoPlaybackTask) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((VideoPlaybackTask) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                ResultChecks.throwOnFailure(obj);
                // Passes 1 when muted and 0 otherwise.
                this.player.w.n0(this.muted ? 1 : 0);
                return Unit.INSTANCE;
            case 1:
                ResultChecks.throwOnFailure(obj);
                // Passes 0.0f when muted, otherwise the player's stored E value.
                this.player.w.P(this.muted ? 0.0f : this.player.E);
                return Unit.INSTANCE;
            default:
                ResultChecks.throwOnFailure(obj);
                // Only the muted case calls q0; the unmuted case skips straight to the check
                // below.
                if (this.muted) {
                    Track[] trackArr = VideoPlayer.a0;
                    this.player.q0();
                }
                // getClass() is called only for its effect: it throws NullPointerException if y is
                // null.
                this.player.y.getClass();
                return Unit.INSTANCE;
        }
    }
}
