/*
 * Carries one crash's facts in final fields set once by the constructor: the callback to tell, the
 * throwable and its out-of-memory flag, the trigger time, thread, event id, crash type and the
 * folder for its report.
 */
package javacrash;

import java.io.File;

/** One crash to report: what was thrown, where and when, and the folder it goes to. */
public final class CrashTask {
    public final CrashCallback callback;
    public final Throwable throwable;
    public final boolean outOfMemory;
    public final long triggeredAtMillis;
    public final String crashType;
    public final boolean currentProcess;
    public final Thread thread;
    public final String eventId;
    /**
     * ReporterImpl creates a new report file inside this folder, named by its ReporterConfig.
     */
    public final File crashDir;
    public final int kind;

    public CrashTask(CrashCallback callback, Throwable throwable, boolean outOfMemory, long triggeredAtMillis, String crashType, boolean currentProcess, Thread thread, String eventId, File crashDir, int kind) {
        this.callback = callback;
        this.throwable = throwable;
        this.outOfMemory = outOfMemory;
        this.triggeredAtMillis = triggeredAtMillis;
        this.crashType = crashType;
        this.currentProcess = currentProcess;
        this.thread = thread;
        this.eventId = eventId;
        this.crashDir = crashDir;
        this.kind = kind;
    }
}
