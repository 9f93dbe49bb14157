/*
 * Plain data for a contact and a calendar event, each keyed by uid, with a contact's phone numbers
 * and emails kept as LabeledValue pairs.
 */
package unnamed

/** A phone number or email with its kind (home, work, mobile, other). */
data class LabeledValue(var value: String = "", var label: String = "")

/**
 * Name parts, organization and note may be null; the phone and email lists may not.
 */
data class ContactRecord(
    val uid: String,
    val fullName: String,
    val givenName: String?,
    val surname: String?,
    val phones: List<LabeledValue>,
    val emails: List<LabeledValue>,
    val organization: String?,
    val note: String?
)

/**
 * endMillis and duration are both nullable, so an event can carry either, both or neither.
 */
data class CalendarEventRecord(
    val uid: String,
    val title: String,
    val startMillis: Long,
    val endMillis: Long?,
    val duration: String?,
    val allDay: Boolean,
    val timeZone: String?,
    val description: String?,
    val location: String?,
    val recurrence: String?,
    val calendarName: String?
)
