package k5;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * A coroutine body written in Java as a {@link p_2}: its a/h are Kotlin's create/invokeSuspend and
 * its e is invoke, so launch and withContext can run it.
 */
public abstract class SuspendBody extends SuspendLambda implements Function2<Object, Object, Object>, p_2 {

    protected SuspendBody(Continuation continuation) {
        super(2, continuation);
    }

    public abstract Continuation a(Object value, Continuation continuation);

    public abstract Object h(Object result);

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return a(value, continuation);
    }

    @Override
    protected final Object invokeSuspend(Object result) {
        return h(result);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return e(first, second);
    }
}
