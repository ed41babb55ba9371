/*
 * Failure case of UploadResult, carrying a non-null message. equals and hashCode use that message
 * only, so two failures with the same text are equal. toString prints it as Failure(message=...).
 */
package app.chat;

public final class ResultFailure implements UploadResult {
    public final String message;

    public ResultFailure(String message) {
        // A null message throws here, so hashCode never meets null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
    }

    /** The message under the name ChatDialog's companion reads. */
    public final String getError() {
        return this.message;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResultFailure)) {
            return false;
        }
        ResultFailure resultFailure = (ResultFailure) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.message, resultFailure.message);
    }

    public final int hashCode() {
        return this.message.hashCode();
    }

    public final String toString() {
        return "Failure(message=" + this.message + ")";
    }
}
