/*
 * Records crashes into per-event directories and passes an InitTask to a one-thread background
 * executor. recordCrash creates a directory named by the event id under the crash root, registers
 * it in CrashState and takes a native lock on its lock file. It then asks CrashBus.getInstance for
 * a reporter and stamps the crash type and elapsed time on the report. Mode 2 records JAVA crashes
 * without synchronizing, while 1 and every other mode record LAUNCH crashes while holding this
 * object's lock. screenSizeClass reads the current configuration independently of the rest.
 */
package crash.handler;

import android.content.Context;
import android.content.res.Configuration;

import com.apm.lite.CrashType;
import com.apm.lite.Npth;
import com.apm.lite.nativecrash.NativeImpl;

import inspect.CrashChecker;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import report.CrashReport;

import reporting.ReporterFactory;

public final class CrashRecorder implements emoji.ExecutorCallback, javacrash.CrashCallback {
    /**
     * 1 from the single-argument constructor, any value from the two-argument one; recordCrash
     * branches on it.
     */
    public final int mode;
    public final Context context;

    public CrashRecorder(Context context) {
        this.mode = 1;
        this.context = context.getApplicationContext();
    }

    @Override
    public final void runAsync(util.CrashUtils params) {
        emoji.NamedThreadFactory namedThreadFactory = new emoji.NamedThreadFactory("EmojiCompatInitializer");
        // No core threads, at most one thread and an unbounded queue, so tasks run one at a time.
        // The 15 second keep-alive with core timeout lets the thread end once it is idle, and the
        // task receives the executor itself.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), namedThreadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new emoji.InitTask(this, params, threadPoolExecutor, 0));
    }

    public final void recordCrash(long triggeredAtMillis, Thread thread, Throwable throwable, String eventId, String crashType, boolean currentProcess) {
        switch (this.mode) {
            case 2:
                Context appContext = this.context;
                // The event id names the directory, so a repeated id reuses the same directory,
                // and mkdirs leaves an existing one as it is.
                File crashDir = new File(util.CrashUtils.getCrashRoot(appContext), eventId);
                javacrash.CrashState.getInstance().activeDirs.put(crashDir.getName(), new Object());
                crashDir.mkdirs();
                File lockFile = new File(crashDir, "lock");
                // Hold a native lock on the crash directory while it is being written.
                try {
                    // A failure to create or lock the file is caught below, so the report is still
                    // attempted.
                    lockFile.createNewFile();
                    NativeImpl.doLock(lockFile.getAbsolutePath());
                }
                catch (Throwable lockError) {
                    com.apm.lite.d_2.d();
                }

                boolean outOfMemory = CrashChecker.isOutOfMemory(throwable);
                CrashBus crashBus = CrashBus.getInstance();
                // Passes 0 as the last argument here, while the LAUNCH path passes 1.
                javacrash.CrashTask jTask = new javacrash.CrashTask(this, throwable, outOfMemory, triggeredAtMillis, crashType, currentProcess, thread, eventId, crashDir, 0);
                CrashReport javaReport = null;
                // A report is created only when the bus yields a JAVA factory. Otherwise javaReport
                // stays null and none of the fields below are recorded.
                if (CrashType.JAVA != null) {
                    ReporterFactory javaFactory = crashBus.getReporter(CrashType.JAVA);
                    if (javaFactory != null) {
                        javaReport = javaFactory.createReport(null, jTask, true);
                    }
                }

                // Time from the crash trigger to report creation. For 2500 ms the extra gets
                // "2500" and the field gets "2", because the division truncates to whole seconds.
                long costMillis = System.currentTimeMillis() - triggeredAtMillis;
                try {
                    javaReport.put("crash_type", "normal");
                    javaReport.putExtra("crash_cost", String.valueOf(costMillis));
                    javaReport.put("crash_cost", String.valueOf(costMillis / 1000));
                }
                catch (Throwable reportError) {
                    com.apm.lite.d_2.d();
                }

                return;
            case 1:
            default:
                // Holds this recorder's lock for the whole write, so concurrent launch crashes on
                // one recorder are recorded one after another.
                synchronized (this) {
                    Context launchContext = this.context;
                    File launchDir = new File(util.CrashUtils.getCrashRoot(launchContext), eventId);
                    javacrash.CrashState.getInstance().activeDirs.put(launchDir.getName(), new Object());
                    launchDir.mkdirs();
                    File launchLock = new File(launchDir, "lock");
                    try {
                        launchLock.createNewFile();
                        NativeImpl.doLock(launchLock.getAbsolutePath());
                    }
                    catch (Throwable launchLockError) {
                        com.apm.lite.d_2.d();
                    }

                    boolean launchOutOfMemory = CrashChecker.isOutOfMemory(throwable);
                    CrashBus launchBus = CrashBus.getInstance();
                    javacrash.CrashTask launchTask = new javacrash.CrashTask(this, throwable, launchOutOfMemory, triggeredAtMillis, crashType, currentProcess, thread, eventId, launchDir, 1);
                    CrashReport launchReport = null;
                    // As in the JAVA path, a missing LAUNCH factory leaves launchReport null and
                    // nothing below is recorded.
                    if (CrashType.LAUNCH != null) {
                        ReporterFactory launchFactory = launchBus.getReporter(CrashType.LAUNCH);
                        if (launchFactory != null) {
                            launchReport = launchFactory.createReport(null, launchTask, true);
                        }
                    }
                    long endTime = System.currentTimeMillis();
                    long duration = endTime - triggeredAtMillis;
                    try {
                        launchReport.put("crash_type", "normal");
                        launchReport.putExtra("crash_cost", String.valueOf(duration));
                        launchReport.put("crash_cost", String.valueOf(duration / 1000));
                    }
                    catch (Throwable ex) {
                        com.apm.lite.d_2.d();
                    }
                    Npth.isStopUpload();
                }
                return;
        }
    }

    // Maps the current screen size to a size class from 2 (smallest) to 5 (largest).
    public final int screenSizeClass() {
        Configuration config = this.context.getResources().getConfiguration();
        int sizeClass;
        // For example, smallest width 411 and width 411 fail every class 5 and class 4 test and
        // get 3. Width 600 with smallest width 600 gets 4, because both class 5 width tests need
        // more than 600.
        if (config.smallestScreenWidthDp > 600 || (config.screenWidthDp > 600) || ((config.screenWidthDp > 960) && (config.screenHeightDp > 720)) || ((config.screenWidthDp > 720) && (config.screenHeightDp > 960))) {
            sizeClass = 5;
        }
        else if ((config.screenWidthDp >= 500) || ((config.screenWidthDp > 640) && (config.screenHeightDp > 480)) || ((config.screenWidthDp > 480) && (config.screenHeightDp > 640))) {
            sizeClass = 4;
        }
        else if (config.screenWidthDp >= 360) {
            sizeClass = 3;
        }
        else {
            sizeClass = 2;
        }
        return sizeClass;
    }

    public CrashRecorder(Context context, int mode) {
        this.mode = mode;
        // Stores the context as given, while the single-argument constructor keeps its application
        // context.
        this.context = context;
    }
}
