package app.chat;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Coroutine body that deletes every file in the given list.
 */
public final class DeleteFilesCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final List $files;

    public DeleteFilesCoroutine(List list, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$files = list;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteFilesCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new DeleteFilesCoroutine(this.$files, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        // Results of delete() are ignored, so a file that cannot be removed is skipped and the
        // loop goes on.
        Iterator it = this.$files.iterator();
        while (it.hasNext()) {
            ((File) it.next()).delete();
        }
        return kotlin.Unit.INSTANCE;
    }
}
