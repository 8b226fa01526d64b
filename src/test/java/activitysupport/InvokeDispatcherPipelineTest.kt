/*
 * Checks InvokeDispatcher case 2 on stage lists built with f0_2, and case 3 on a documents source,
 * by comparing the results it returns.
 */
package activitysupport

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import r3.f0_2
import x3.m_2
import z3.A
import z3.B_2
import z3.M_2
import z3.r_2
import z3.y_2
import z3.z

class InvokeDispatcherPipelineTest {
  private fun stages(vararg stage: z3.N_2) = InvokeDispatcher(f0_2(stage.toList()), 2)() as List<*>

  @Test
  fun stableOrderingByNameIsAddedOnce() {
    val limit = y_2(2)
    val offset = z(1)
    val source = z3.n_2(arrayOf(m_2("rooms/a")))
    // M_2.d is expected right after the source, before limit and offset, and is added even when
    // the source stands alone.
    assertEquals(listOf(source, M_2.d, limit, offset), stages(source, limit, offset))
    assertEquals(listOf(source, M_2.d), stages(source))

    val byScore = M_2(arrayOf(B_2(r_2("score"), A.DESCENDING)), mapOf("o" to 1))
    val sorted = stages(byScore, limit)
    val sort = sorted[0] as M_2
    // The existing order gains "__name__" last, and b stays the same object rather than a copy.
    assertEquals(listOf("score", "__name__"), sort.c.map { it.a.e })
    assertSame(byScore.b, sort.b)
    assertEquals(listOf(sort, limit), sorted)
    assertEquals(listOf(M_2.d, limit), stages(M_2.d, limit))
  }

  @Test
  fun documentsSourceGivesItsPaths() {
    val source = z3.n_2(arrayOf(m_2("rooms/a"), m_2("rooms/b/msgs/m"), m_2("rooms/a")))
    assertEquals(setOf("rooms/a", "rooms/b/msgs/m"), InvokeDispatcher(source, 3)())
  }
}
