package inspect;

/** Tells crashes caused by running out of memory from the rest. */
public final class CrashChecker {
    private CrashChecker() {
    }

    public static boolean isOutOfMemory(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof OutOfMemoryError) {
                return true;
            }
        }
        return false;
    }
}
