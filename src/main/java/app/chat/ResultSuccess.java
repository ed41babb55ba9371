/*
 * Success case of UploadResult holding a non-null url. equals and hashCode depend on the url
 * alone, so two results with the same url are equal.
 */
package app.chat;

public final class ResultSuccess implements UploadResult {
    public final String url;

    public ResultSuccess(String url) {
        // A null url throws here, so hashCode needs no null check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResultSuccess)) {
            return false;
        }
        ResultSuccess resultSuccess = (ResultSuccess) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.url, resultSuccess.url);
    }

    public final int hashCode() {
        return this.url.hashCode();
    }

    public final String toString() {
        return "Success(url=" + this.url + ")";
    }
}
