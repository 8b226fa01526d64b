/*
 * Checks that both continuation classes return a plain invokeSuspend argument unchanged and
 * rethrow the exception held in a failed Result.
 */
package coroutine

import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class PassThroughContinuationTest {
    @Test
    fun passesValueAndRethrowsFailure() {
        val e = IllegalStateException()
        // unboxed Result.failure(e)
        val failure = Class.forName("kotlin.ResultKt").getMethod("createFailure", Throwable::class.java).invoke(null, e)
        for (c in listOf<(Any?) -> Any?>(PassThroughContinuation(null)::invokeSuspend, ContextPassThroughContinuation(null, EmptyCoroutineContext)::invokeSuspend)) {
            assertEquals("v", c("v"))
            // assertSame shows that the very exception object is rethrown, not a wrapper.
            assertSame(e, assertThrows(IllegalStateException::class.java) { c(failure) })
        }
    }
}
