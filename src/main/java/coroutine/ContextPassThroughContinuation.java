/*
 * Provides a continuation that carries its own CoroutineContext and, when resumed, rethrows a
 * failed result or returns the successful value unchanged.
 */
package coroutine;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContextPassThroughContinuation extends ContinuationImpl {
    // Rethrows a failed result, otherwise hands the value straight back.
    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return obj;
    }

    public ContextPassThroughContinuation(Continuation continuation, CoroutineContext coroutineContext) {
        // The context passed here, not the completion's, becomes this continuation's context.
        super(continuation, coroutineContext);
    }
}
