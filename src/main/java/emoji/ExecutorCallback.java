package emoji;

import util.CrashUtils;

/** Starts background work for the given loader. */
public interface ExecutorCallback {
    void runAsync(CrashUtils params);
}
