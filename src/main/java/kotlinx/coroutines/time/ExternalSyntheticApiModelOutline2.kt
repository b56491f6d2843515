package kotlinx.coroutines.time

import java.util.StringJoiner

object `TimeKt$$ExternalSyntheticApiModelOutline2` {
    @JvmStatic
    fun m(sequence: CharSequence, sequence1: CharSequence, sequence2: CharSequence): StringJoiner = StringJoiner(sequence, sequence1, sequence2)
}
