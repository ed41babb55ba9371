/*
 * Fills a report's data with the task's crash facts, this reporter's kind and the app package,
 * reusing base or starting an empty report in the task's folder, and saves only when asked.
 */
package reporting;

import android.content.Context;
import android.util.Log;

import java.io.File;

import javacrash.CrashTask;
import org.json.JSONObject;
import report.CrashReport;
import store.CrashStore;

/** Reports one kind of crash; kind is the reporter's number that getReporter gives each crash type. */
public final class ReporterImpl implements ReporterFactory {
    public final Context context;
    public final ReporterConfig config;
    public final CrashStore store;
    public final int kind;

    public ReporterImpl(Context context, ReporterConfig config, CrashStore store, int kind) {
        this.context = context;
        this.config = config;
        this.store = store;
        this.kind = kind;
    }

    @Override
    public CrashReport createReport(CrashReport base, CrashTask task, boolean save) {
        // A new report is named by config, e.g. the default config gives crashDir/crash.json; its
        // data and extra start empty.
        CrashReport report = base != null ? base : new CrashReport(store, new File(task.crashDir, config.reportName), new JSONObject(), new JSONObject());
        try {
            // Each put overwrites a same-named key already in base; a null eventId or crashType
            // removes that key.
            report.data.put("event_id", task.eventId);
            report.data.put("kind", kind);
            report.data.put("crash_kind", task.crashType);
            report.data.put("crash_time", task.triggeredAtMillis);
            report.data.put("thread", task.thread.getName());
            report.data.put("current_process", task.currentProcess);
            report.data.put("is_oom", task.outOfMemory);
            report.data.put("package", context.getPackageName());
            report.data.put("stack", Log.getStackTraceString(task.throwable));
            if (save) {
                report.save();
            }
        } catch (Exception e) {
            com.apm.lite.d_2.d();
        }
        // Returned even if a put or the save threw, holding the fields set before that point.
        return report;
    }
}
