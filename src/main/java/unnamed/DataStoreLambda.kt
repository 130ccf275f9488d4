/*
 * Runs one of four actions chosen by kind: it removes a file path from FileStore.activePaths under
 * its lock, releases a Releasable, resolves and checks a preferences file, or joins a SplitNumber
 * into a BigInteger.
 */
package unnamed

import java.io.File
import java.math.BigInteger

import kotlin.jvm.internal.Lambda

class DataStoreLambda(val payload: Any?, val kind: Byte) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? {
        when (kind.toInt()) {
            0 -> {
                val lock = FileStore.activePathsLock
                val file = payload as File
                synchronized(lock) {
                    FileStore.activePaths.remove(file.absolutePath)
                    return Unit
                }
            }
            1 -> {
                (payload as Releasable).release()
                return Unit
            }
            2 -> {
                val file = (payload as Function0<*>).invoke() as File
                // Only the name suffix is checked, so prefs.preferences_pb passes and is returned
                // as an absolute file, while prefs.json throws.
                return if (file.name.endsWith(".preferences_pb")) {
                    file.absoluteFile
                } else {
                    val builder = StringBuilder().apply {
                        append("File extension for file: ")
                        append(file)
                        append(" does not match required extension for Preferences file: ")
                        append("preferences_pb")
                    }
                    throw IllegalStateException(builder.toString())
                }
            }
            else -> {
                val number = payload as SplitNumber
                // Builds high shifted left 64 bits, or-ed with middle shifted left 32 and with
                // low. With high 1, middle 0 and low 2, the result is 2^64 + 2.
                return (BigInteger.valueOf(number.high).shiftLeft(32)
                    .or(BigInteger.valueOf(number.middle)).shiftLeft(32))
                    .or(BigInteger.valueOf(number.low))
            }
        }
    }
}
