package unnamed

import java.security.MessageDigest
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.json.JsonObject

object JmapMapper {
    /** JSCalendar LocalDateTime: no offset, the zone goes in timeZone. */
    @JvmField
    val dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)

    /** An iCalendar weekday (MO..SU) as a JSCalendar day name, or null when it is none. */
    fun dayName(day: String): String? =
        day.lowercase(Locale.ROOT).takeIf { it in setOf("mo", "tu", "we", "th", "fr", "sa", "su") }
}

/** SHA-256 of the object's JSON text, in hex: equal content gives an equal hash. */
fun contentHash(json: JsonObject): String =
    MessageDigest.getInstance("SHA-256").digest(json.toString().toByteArray()).joinToString("") { "%02x".format(it) }
