/*
 * Builds a java.util.StringJoiner through one static factory method.
 */
package kotlinx.coroutines.time

import java.util.StringJoiner

object `TimeKt$$ExternalSyntheticApiModelOutline2` {
    /**
     * Makes m callable from Java as a static method.
     */
    @JvmStatic
    fun m(delimiter: CharSequence, prefix: CharSequence, suffix: CharSequence): StringJoiner = StringJoiner(delimiter, prefix, suffix)
}
