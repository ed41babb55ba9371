package app.chat;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Coroutine body that deletes every file in the given list.
 */
public final class DeleteFilesCoroutine extends e5.h_2 implements k5.p_2 {
    public final List $files;

    public DeleteFilesCoroutine(List list, c5.e_2 continuation) {
        super(continuation);
        this.$files = list;
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        return ((DeleteFilesCoroutine) a((t5.r) obj, (c5.e_2) obj2)).h(y4.k_2.a);
    }

    @Override
    public final c5.e_2 a(Object obj, c5.e_2 continuation) {
        return new DeleteFilesCoroutine(this.$files, continuation);
    }

    @Override
    public final Object h(Object obj) {
        d5.a_2 coroutineSingletons = d5.a_2.COROUTINE_SUSPENDED;
        o2.a_2.I0(obj);
        // Results of delete() are ignored, so a file that cannot be removed is skipped and the
        // loop goes on.
        Iterator it = this.$files.iterator();
        while (it.hasNext()) {
            ((File) it.next()).delete();
        }
        return y4.k_2.a;
    }
}
