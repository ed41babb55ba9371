package com.apm.lite;

/** Stand-in for the crash SDK (com.apm.lite): the crash kinds; CrashBus.getReporter maps the six by ordinal. */
public enum CrashType {
    LAUNCH, JAVA, NATIVE, ANR, BLOCK, CUSTOM
}
