/*
 * Runs one deferred step chosen by kind. Kind 0 adds a list of items to a host's request queue and
 * delivers a callback, and kind 1 checks connectivity before dispatching a request or scheduling a
 * retry. Any other kind passes its fields to WebRTCModule.runPeerOperation. The fields are
 * untyped slots whose meaning depends on kind, so each branch casts them, and a kind paired with
 * mismatched arguments fails with ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseBooleanArray;

import com.facebook.react.bridge.ReadableArray;

import io.livekit.reactnative.webrtc.WebRTCModule;

import java.util.List;
import java.util.Objects;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Insertion index in kind 0, where -1 means append, and attempt number in kind 1.
     */
    public final int attempt;
    public final Object payload;
    public final Object extra;

    /**
     * Fixes kind 1, the connectivity-checked dispatch.
     */
    public DeferredAction(RetryTarget target, Request payload, int attempt, Runnable extra) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
        this.attempt = attempt;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ServiceHolder serviceHolder = (ServiceHolder) this.target;
                List items = (List) this.payload;
                RequestCallback requestCallback = (RequestCallback) this.extra;
                RequestQueueManager queueManager = ((TaskHost) serviceHolder.host).queueManager;
                // -1 appends the items at the end; any other value inserts them at that position.
                if (this.attempt == -1) {
                    queueManager.queue.appendItems(items);
                } else {
                    queueManager.queue.insertItems(this.attempt, items);
                }
                new SparseBooleanArray().append(20, true);
                queueManager.deliver(requestCallback);
                return;
            }
            case 1: {
                RetryTarget retryTarget = (RetryTarget) this.target;
                Request request = (Request) this.payload;
                Runnable runnable = (Runnable) this.extra;
                TaskQueue workQueue = retryTarget.workQueue;
                try {
                    TaskQueue clientQueue = retryTarget.clientQueue;
                    Objects.requireNonNull(clientQueue);
                    // Queued before the network check, so it is enqueued whether the request is
                    // sent now or retried later.
                    workQueue.enqueue(new QueueAction(clientQueue, 1));
                    // A null NetworkInfo means there is no active network.
                    NetworkInfo networkInfo = ((ConnectivityManager) retryTarget.context
                            .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    // Send right away when connected, otherwise queue a retry.
                    if (networkInfo != null && networkInfo.isConnected()) {
                        retryTarget.dispatch(request, this.attempt);
                        return;
                    }
                    workQueue.enqueue(new RetryAction(retryTarget, request, this.attempt, 7));
                } catch (NetworkCheckException networkCheckException) {
                    retryTarget.failureHandler.reschedule(request, this.attempt + 1, false);
                } finally {
                    // Runs in finally, so the callback fires after an immediate dispatch, a queued
                    // retry or a failure alike.
                    runnable.run();
                }
                return;
            }
            default:
                WebRTCModule.runPeerOperation((WebRTCModule) this.target, this.attempt, (String) this.payload, (ReadableArray) this.extra);
                return;
        }
    }

    /**
     * General form used for kinds other than 1, with the branch given explicitly.
     */
    public DeferredAction(Object target, int attempt, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.attempt = attempt;
        this.payload = payload;
        this.extra = extra;
    }
}
