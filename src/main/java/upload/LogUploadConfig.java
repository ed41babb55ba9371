package upload;

/** Where logs are uploaded. */
public final class LogUploadConfig {
    public final String endpoint;

    public LogUploadConfig(String endpoint) {
        this.endpoint = endpoint;
    }
}
