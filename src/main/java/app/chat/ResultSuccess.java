package app.chat;

/**
 * Successful upload carrying its url; equality and hash code depend on the url alone.
 */
public final class ResultSuccess implements UploadResult {
    public final String url;

    public ResultSuccess(String url) {
        e5.b_2.F(url, "url");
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
        return e5.b_2.p(this.url, resultSuccess.url);
    }

    public final int hashCode() {
        return this.url.hashCode();
    }

    public final String toString() {
        return a.i_2.l(new StringBuilder("Success(url="), this.url, ")");
    }
}
