package reporting;

import javacrash.CrashTask;
import report.CrashReport;

/** Makes the report for a crash: fills base (a new one when null) and writes it when save is set. */
public interface ReporterFactory {
    CrashReport createReport(CrashReport base, CrashTask task, boolean save);
}
