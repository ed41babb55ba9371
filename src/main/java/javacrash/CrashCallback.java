package javacrash;

/** Told of each uncaught crash by the crash SDK. */
public interface CrashCallback {
    void recordCrash(long triggeredAtMillis, Thread thread, Throwable throwable, String eventId, String crashType, boolean currentProcess);
}
