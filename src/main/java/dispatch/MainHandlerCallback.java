package dispatch;

import android.os.Handler;
import android.os.Message;

import crash.handler.CrashBus;

/** The main-thread handler's callback for a CrashBus; it takes no message itself. */
public final class MainHandlerCallback implements Handler.Callback {
    public final CrashBus bus;

    public MainHandlerCallback(CrashBus bus) {
        this.bus = bus;
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
