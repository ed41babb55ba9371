package reporting;

/** Where in its crash folder a report is written. */
public final class ReporterConfig {
    public final String reportName;

    public ReporterConfig(String reportName) {
        this.reportName = reportName;
    }

    public static ReporterConfig getDefault() {
        return new ReporterConfig("crash.json");
    }
}
