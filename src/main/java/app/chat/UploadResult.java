package app.chat;

/**
 * Outcome of an image upload: ResultSuccess (url) or ResultFailure (message).
 */
public interface UploadResult {
}
