package app.core;

import java.lang.reflect.Field;

/**
 * Result of looking up InputMethodManager's {@code mServedView},
 * {@code mNextServedView} and {@code mH} fields; {@link #FALLBACK} stands in
 * when they are missing.
 */
public final class ServedViewFields {

    /**
     * One shared instance; the private constructor keeps it the only one made without fields.
     */
    public static final ServedViewFields FALLBACK = new ServedViewFields();

    private ServedViewFields() {
    }

    /** Found fields: the {@code mH} handler plus the two served-view fields. */
    public ServedViewFields(Field mH, Field mServedView, Field mNextServedView) {
    }
}
