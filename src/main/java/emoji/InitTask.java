package emoji;

import java.util.concurrent.ThreadPoolExecutor;

import util.CrashUtils;

/** The background start task: with nothing to load here it only lets its executor go. */
public final class InitTask implements Runnable {
    public final ExecutorCallback owner;
    public final CrashUtils params;
    public final ThreadPoolExecutor executor;
    public final int kind;

    public InitTask(ExecutorCallback owner, CrashUtils params, ThreadPoolExecutor executor, int kind) {
        this.owner = owner;
        this.params = params;
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public void run() {
        executor.shutdown();
    }
}
