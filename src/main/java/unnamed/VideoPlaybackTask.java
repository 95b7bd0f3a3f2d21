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

    public VideoPlaybackTask(VideoPlayer player, boolean muted, ContinuationHandle continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.player = player;
        this.muted = muted;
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
                this.player.engine.setMuteFlag(this.muted ? 1 : 0);
                return Unit.INSTANCE;
            case 1:
                ResultChecks.throwOnFailure(obj);
                // Passes 0.0f when muted, otherwise the volume the user set.
                this.player.engine.setVolume(this.muted ? 0.0f : this.player.userVolume);
                return Unit.INSTANCE;
            default:
                ResultChecks.throwOnFailure(obj);
                // Only the muted case switches the audio tracks off; the unmuted case skips straight
                // to the check below.
                if (this.muted) {
                    this.player.disableAudioTracks();
                }
                // getClass() is called only for its effect: it throws NullPointerException if the
                // surface is null.
                this.player.surface.getClass();
                return Unit.INSTANCE;
        }
    }
}
