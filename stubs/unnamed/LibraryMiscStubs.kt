// Stand-in for small library pieces ReclaimComponents' library roles name: androidx.preference's SummaryProvider (as getSummary), ReLinker's logger and the value a provider role hands out.
package unnamed

import androidx.preference.Preference
import java.util.Locale

/** androidx.preference `Preference.SummaryProvider`, with its method named getSummary. */
interface PreferenceSummaryProvider : Preference.SummaryProvider<Preference> {
    fun getSummary(preference: Preference): CharSequence?

    override fun provideSummary(preference: Preference): CharSequence? = getSummary(preference)
}

/** ReLinker's logger. */
fun interface SplitLogger {
    fun log(message: String)

    fun debug(format: String, vararg args: Any?) {
        log(String.format(Locale.US, format, *args))
    }
}

/** The value a provider role of ReclaimComponents hands out. */
class ProvidedValue private constructor() {
    companion object {
        @JvmField
        val instance = ProvidedValue()
    }
}
