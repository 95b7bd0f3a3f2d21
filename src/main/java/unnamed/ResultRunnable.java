/*
 * When run, hands the host's prepared form of the request to the host callback. Any mode other
 * than 0 also emits a value to the host notifier.
 */
package unnamed;

public final class ResultRunnable implements Runnable {
    public final int mode;
    public final TaskHost host;
    public final Request task;

    public ResultRunnable(TaskHost host, Request task, int mode) {
        this.mode = mode;
        this.host = host;
        this.task = task;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                this.host.callback.deliver(this.host.prepare(this.task));
                return;
            default:
                this.host.callback.deliver(this.host.prepare(this.task));
                // Emits the request body when its flags include 17, otherwise EmptyValues.EMPTY.
                this.host.notifier.emit(this.task.getFlags().has(17) ? this.task.getBody() : EmptyValues.EMPTY);
                return;
        }
    }
}
