package app.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

/**
 * Decodes the picked image, fixes its orientation and writes it as JPEG at quality 85 to
 * chat_pending/<timestamp>.jpg; returns the file, or null on any failure.
 */
public final class CompressToPendingCoroutine extends e5.h_2 implements k5.p_2 {
    public final Context $appContext;
    public final long $timestamp;
    public final Uri $uri;
    public final ChatDialog this$0;

    public CompressToPendingCoroutine(ChatDialog chatDialog, Uri uri, long j, Context context, c5.e_2 continuation) {
        super(continuation);
        this.this$0 = chatDialog;
        this.$uri = uri;
        this.$timestamp = j;
        this.$appContext = context;
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((CompressToPendingCoroutine) a((t5.r) obj, (c5.e_2) obj2)).h(y4.k_2.a);
    }

    @Override
    public final c5.e_2 a(Object obj, c5.e_2 continuation) {
        return new CompressToPendingCoroutine(this.this$0, this.$uri, this.$timestamp, this.$appContext, continuation);
    }

    @Override
    public final Object h(Object obj) {
        FileOutputStream fileOutputStream;
        File file;
        d5.a_2 coroutineSingletons = d5.a_2.COROUTINE_SUSPENDED;
        o2.a_2.I0(obj);
        Uri uri = this.$uri;
        long j = this.$timestamp;
        Context appContext = this.$appContext;
        e5.b_2.E(appContext, "$appContext");
        HashSet hashSet = ChatDialog.pendingTimestamps;
        this.this$0.getClass();
        try {
            File file2 = new File(appContext.getFilesDir(), "chat_pending");
            file2.mkdirs();
            // Named by timestamp, e.g. 12345.jpg; a second image with the same timestamp
            // overwrites the first.
            File file3 = new File(file2, j + ".jpg");
            ContentResolver contentResolver = appContext.getContentResolver();
            e5.b_2.C(contentResolver);
            Bitmap decodeSampledBitmap = ChatDialog.decodeSampledBitmap(uri, contentResolver);
            if (decodeSampledBitmap == null) {
                Log.e("ChatDialog", "compressToPending: decode bitmap failed, uri=" + uri);
                // Only the folder exists at this point; no image file has been created yet.
                return null;
            }
            Bitmap fixOrientation = ChatDialog.fixOrientation(decodeSampledBitmap, uri, contentResolver);
            fileOutputStream = new FileOutputStream(file3);
            try {
                fixOrientation.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    e5.b_2.M(fileOutputStream, th);
                    throw th2;
                }
            }
            e5.b_2.M(fileOutputStream, null);
            // fixOrientation may hand back the same bitmap, so the original is recycled only when
            // it differs, and no bitmap is recycled twice.
            if (!e5.b_2.p(fixOrientation, decodeSampledBitmap)) {
                decodeSampledBitmap.recycle();
            }
            fixOrientation.recycle();
            // An empty output file counts as failure: it is deleted and null returned.
            if (file3.length() == 0) {
                file3.delete();
                file = null;
            } else {
                file = file3;
            }
            return file;
        } catch (Exception e) {
            Log.e("ChatDialog", "compressToPending error", e);
            return null;
        }
    }
}
