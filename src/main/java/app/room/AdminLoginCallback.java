/*
 * Wraps the main activity as a six-argument Kotlin lambda that is given to the admin login dialog
 * as its callback.
 */
package app.room;

import com.dalralia.client.ui.MainActivity;

public final class AdminLoginCallback extends kotlin.jvm.internal.Lambda {

    public final MainActivity activity;
    
    public AdminLoginCallback(MainActivity activity) {
        super(6);
        this.activity = activity;
    }

}
