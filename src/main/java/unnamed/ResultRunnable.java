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
        int i = this.mode;
        Request task = this.task;
        TaskHost host = this.host;
        switch (i) {
            case 0:
                host.callback.deliver(host.prepare(task));
                return;
            default:
                host.callback.deliver(host.prepare(task));
                // Emits the request body when its flags include 17, otherwise EmptyValues.EMPTY.
                host.notifier.emit(task.getFlags().has(17) ? task.getBody() : EmptyValues.EMPTY);
                return;
        }
    }
}
