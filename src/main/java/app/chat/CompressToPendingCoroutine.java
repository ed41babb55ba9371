/*
 * Coroutine body that turns a picked image Uri into a JPEG file in the chat_pending folder under
 * the app's files dir, named after the message timestamp, and yields that File or null. a copies
 * the captured arguments into a new instance bound to a fresh continuation; e builds that copy and
 * runs its h with Unit. h decodes the image, corrects its orientation, compresses it at quality 85
 * and recycles the bitmaps. A decode failure, any exception and an empty output file all end in
 * null.
 */
package app.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public final class CompressToPendingCoroutine extends k5.SuspendBody {
    public final Context $appContext;
    public final long $timestamp;
    public final Uri $uri;
    public final ChatDialog chatDialog;

    public CompressToPendingCoroutine(ChatDialog chatDialog, Uri uri, long timestamp, Context context, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.chatDialog = chatDialog;
        this.$uri = uri;
        this.$timestamp = timestamp;
        this.$appContext = context;
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((CompressToPendingCoroutine) a((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).h(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation a(Object obj, kotlin.coroutines.Continuation continuation) {
        return new CompressToPendingCoroutine(this.chatDialog, this.$uri, this.$timestamp, this.$appContext, continuation);
    }

    @Override
    public final Object h(Object obj) {
        FileOutputStream fileOutputStream;
        File file;
        kotlin.ResultKt.throwOnFailure(obj);
        Uri uri = this.$uri;
        long timestamp = this.$timestamp;
        Context appContext = this.$appContext;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(appContext, "$appContext");
        // getClass() on chatDialog only throws if it is null; the helpers below are static on
        // ChatDialog.
        this.chatDialog.getClass();
        try {
            File pendingDir = new File(appContext.getFilesDir(), "chat_pending");
            // The mkdirs result is ignored; if the folder can't be made, FileOutputStream throws
            // and the catch returns null.
            pendingDir.mkdirs();
            // One name per timestamp, so a second run for the same message overwrites the earlier
            // file; timestamp 42 gives 42.jpg.
            File outFile = new File(pendingDir, timestamp + ".jpg");
            ContentResolver contentResolver = appContext.getContentResolver();
            kotlin.jvm.internal.Intrinsics.checkNotNull(contentResolver);
            Bitmap decodeSampledBitmap = ChatDialog.decodeSampledBitmap(uri, contentResolver);
            // A null bitmap is the only decode failure handled here; it is logged and no file is
            // written.
            if (decodeSampledBitmap == null) {
                Log.e("ChatDialog", "compressToPending: decode bitmap failed, uri=" + uri);
                return null;
            }
            Bitmap fixOrientation = ChatDialog.fixOrientation(decodeSampledBitmap, uri, contentResolver);
            fileOutputStream = new FileOutputStream(outFile);
            try {
                fixOrientation.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
            } catch (Throwable th) {
                // On an error the stream is closed with the first throwable attached, and the
                // error then goes on to the outer catch.
                try {
                    throw th;
                } catch (Throwable th2) {
                    kotlin.io.CloseableKt.closeFinally(fileOutputStream, th);
                    throw th2;
                }
            }
            kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
            // When fixOrientation returns the same bitmap, only the single recycle below runs, so
            // no bitmap is recycled twice.
            if (!kotlin.jvm.internal.Intrinsics.areEqual(fixOrientation, decodeSampledBitmap)) {
                decodeSampledBitmap.recycle();
            }
            fixOrientation.recycle();
            // A zero-length file counts as a failed write; it is deleted so it leaves no empty
            // file behind.
            if (outFile.length() == 0) {
                outFile.delete();
                file = null;
            } else {
                file = outFile;
            }
            return file;
        } catch (Exception e) {
            Log.e("ChatDialog", "compressToPending error", e);
            return null;
        }
    }
}
