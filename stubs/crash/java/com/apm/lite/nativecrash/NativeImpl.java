package com.apm.lite.nativecrash;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the crash SDK's (com.apm.lite) native part: holds an exclusive lock on a file until the process ends. */
public final class NativeImpl {
    private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();

    private NativeImpl() {
    }

    public static boolean doLock(String path) throws IOException {
        LOCKS.put(path, new RandomAccessFile(path, "rw").getChannel().lock());
        return true;
    }
}
