/*
 * Handles activity results for four launchers, chosen by mode. Mode 0 takes the screen-capture
 * consent result and starts sharing. Mode 1 takes the required-permissions result and either
 * starts RTC setup or closes the room. Mode 2 logs the Bluetooth-connect result and continues RTC
 * setup either way. Any other mode takes the camera permission result. The generic output is cast
 * to ActivityResult in mode 0 and to Boolean in every other mode.
 */
package app.room;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dalralia.client.ui.RoomActivity;
import com.videomeet.app.R;

import rtc.RtcManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionResultCallback<O> implements ActivityResultCallback<O> {

    public final RoomActivity activity;
    /**
     * 0 is screen capture, 1 is required permissions, 2 is Bluetooth, and any other value is
     * camera.
     */
    public final int mode;
    
    @Override
    public final void onActivityResult(O output) {
        RoomActivity roomActivity;
        boolean granted;
        switch (mode) {
            case 0: {
                roomActivity = activity;
                ActivityResult result = (ActivityResult) output;
                Intrinsics.checkNotNullParameter(roomActivity, "this$0");
                Intrinsics.checkNotNullParameter(result, "result");
                Intent intent;
                // Capture starts only with RESULT_OK and a non-null data intent, and both are
                // handed to the capture call.
                if (result.getResultCode() == Activity.RESULT_OK && (intent = result.getData()) != null) {
                    Log.d("RoomActivity", "screenCaptureLauncher: 授权成功，启动屏幕共享");
                    RtcManager.startScreenCapture(roomActivity, result.getResultCode(), intent);
                    // The sharing UI is switched on only after capture has been started.
                    roomActivity.updateScreenShareUi(true);
                    return;
                }
                // On denial or cancel the result code is logged and the UI is left as it was.
                Log.w("RoomActivity", "screenCaptureLauncher: 授权被拒绝或取消 resultCode=" + result.getResultCode());
                break;
            }
            case 1:
                roomActivity = activity;
                // Unboxing a null output would throw a NullPointerException.
                granted = (Boolean) output;
                Intrinsics.checkNotNullParameter(roomActivity, "this$0");
                if (granted) {
                    roomActivity.checkPermissionsAndInitRtc();
                } else {
                    Toast.makeText(roomActivity, R.string.permission_required_message, Toast.LENGTH_LONG).show();
                    // Without the required permissions the room activity closes.
                    roomActivity.finish();
                }
                break;
            case 2:
                roomActivity = activity;
                granted = (Boolean) output;
                Intrinsics.checkNotNullParameter(roomActivity, "this$0");
                Log.i("RoomActivity", "BLUETOOTH_CONNECT granted=" + granted);
                // RTC setup continues whether or not Bluetooth was granted; the result is only
                // logged.
                roomActivity.checkPermissionsAndInitRtc();
                break;
            default:
                roomActivity = activity;
                granted = (Boolean) output;
                Intrinsics.checkNotNullParameter(roomActivity, "this$0");
                if (granted) {
                    roomActivity.toggleCamera();
                } else {
                    // Camera denial leaves the camera state unchanged and only shows a toast.
                    Toast.makeText(roomActivity, R.string.permission_camera_required, Toast.LENGTH_SHORT).show();
                }
        }
    }

    public PermissionResultCallback(RoomActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

}
