/*
 * Coroutine body that deletes each File in the captured list, in list order, and returns Unit. a
 * makes a copy bound to a new continuation, and e builds that copy and runs its h.
 */
package app.chat;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class DeleteFilesCoroutine extends k5.SuspendBody {
    public final List $files;

    public DeleteFilesCoroutine(List files, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.$files = files;
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((DeleteFilesCoroutine) a((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).h(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation a(Object obj, kotlin.coroutines.Continuation continuation) {
        return new DeleteFilesCoroutine(this.$files, continuation);
    }

    @Override
    public final Object h(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        // The list itself is not changed, only the files it names.
        Iterator it = this.$files.iterator();
        while (it.hasNext()) {
            ((File) it.next()).delete();
        }
        return kotlin.Unit.INSTANCE;
    }
}
