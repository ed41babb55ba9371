package app.chat;

/**
 * Failed upload carrying its message; two failures are equal exactly when their messages are
 * equal.
 */
public final class ResultFailure implements UploadResult {
    public final String message;

    public ResultFailure(String message) {
        e5.b_2.F(message, "message");
        this.message = message;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResultFailure)) {
            return false;
        }
        ResultFailure resultFailure = (ResultFailure) obj;
        return e5.b_2.p(this.message, resultFailure.message);
    }

    public final int hashCode() {
        return this.message.hashCode();
    }

    public final String toString() {
        return a.i_2.l(new StringBuilder("Failure(message="), this.message, ")");
    }
}
