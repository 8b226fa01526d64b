// Stand-in for the Firestore Logger's internal log call (debug level = 1).
package a

import java.util.logging.Level
import java.util.logging.Logger

object a_2 {
  @JvmStatic
  fun z(level: Int, tag: String, format: String, vararg args: Any?) {
    Logger.getLogger(tag).log(if (level > 1) Level.WARNING else Level.FINE, String.format(format, *args))
  }
}
