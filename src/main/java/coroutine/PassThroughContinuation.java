package coroutine;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;

/**
 * Continuation for restricted suspension, which carries no coroutine context of its own.
 */
public final class PassThroughContinuation extends RestrictedContinuationImpl {
    // Rethrows a failed result, otherwise hands the value straight back.
    @Override
    public final Object invokeSuspend(Object obj) {
        // Runs first so a failure is never returned as a value.
        ResultKt.throwOnFailure(obj);
        return obj;
    }

    public PassThroughContinuation(Continuation continuation) {
        super(continuation);
    }
}
