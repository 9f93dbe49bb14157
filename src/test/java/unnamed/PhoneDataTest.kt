/*
 * Checks PhoneDataRepository and PhoneData against content rows that the test inserts through
 * PhoneProviders. That provider is registered for every listed authority before each test and shut
 * down after it. Each test writes rows with the insert helper and, where needed, grants
 * permissions or telephony support through Robolectric shadows. It then compares the records, file
 * lists or snapshots it gets back with exact expected values. These expectations pin down the
 * mapping rules: which rows are skipped, how ids and names fall back, how labels are chosen and
 * how stable keys are hashed.
 */
package unnamed

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Telephony
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

@RunWith(RobolectricTestRunner::class)
class PhoneDataTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The repository is lazy, so it is first built inside a test, after the providers are
     * registered.
     */
    private val repository by lazy { PhoneDataRepository(app) }

    private val provider = PhoneProviders()

    @Before
    fun registerProviders() {
        // Routes each listed authority to the one shared provider, so every resolver insert and
        // query in a test reaches it.
        PhoneProviders.AUTHORITIES.forEach { ShadowContentResolver.registerProviderInternal(it, provider) }
    }

    @After
    fun closeProviders() = provider.shutdown()

    /**
     * Only null, Int and Long keep their type. Any other value, such as a Boolean, is stored as
     * its toString text.
     */
    private fun insert(uri: Uri, vararg values: Pair<String, Any?>) {
        app.contentResolver.insert(uri, ContentValues().apply {
            for ((key, value) in values) when (value) {
                null -> putNull(key)
                is Int -> put(key, value)
                is Long -> put(key, value)
                else -> put(key, value.toString())
            }
        })
    }

    /**
     * Writes one data row: mime gets the item mimetype prefix, value goes to data1, type to data2
     * and family to data3.
     */
    private fun data(contact: Int, lookup: String?, name: String?, mime: String, value: String, type: Int? = null, family: String? = null) =
        insert(ContactsContract.Data.CONTENT_URI, "contact_id" to contact, "lookup" to lookup, "display_name" to name,
            "mimetype" to "vnd.android.cursor.item/$mime", "data1" to value, "data2" to type, "data3" to family)

    @Test
    fun contactsAreMergedByContactWithLabelsAndFallbackNames() {
        val raw = ContactsContract.RawContacts.CONTENT_URI
        // This live raw contact's sync1 value is expected as the id of contact 1.
        insert(raw, "contact_id" to 1, "sync1" to "urn:ixvoro:phone:abc", "deleted" to 0)
        // Raw contact 2 is marked deleted, so its sync1 value must not become an id.
        insert(raw, "contact_id" to 2, "sync1" to "urn:ixvoro:phone:gone", "deleted" to 1)
        // The padded and the plain 555 rows are expected to collapse into one trimmed number.
        data(1, "L1", "Ann", "phone_v2", " 555 ", 2)
        data(1, "L1", "Ann", "phone_v2", "555", 2)
        data(1, "L1", "Ann", "email_v2", "ann@x", 2)
        data(1, "L1", "Ann", "name", "Ann Lee", null, "Lee")
        data(1, "L1", "Ann", "organization", "Acme")
        data(1, "L1", "Ann", "note", "hi")
        data(2, "L2", null, "phone_v2", "123", 1)
        data(2, "L2", null, "email_v2", "bob@x", 7)
        // Contact 3 has only a blank email and an empty name, so it is expected to be left out.
        data(3, null, "", "email_v2", "   ", 1)
        // Contact 4 has neither a lookup nor a name, so its id falls back to contact-4 and its
        // name to its phone number.
        data(4, null, null, "phone_v2", "999", 3)

        val home = LabeledValue("123", "home")
        // Contact 2 has no live sync id and no name, so it takes its lookup L2 as its id and its
        // email as its name. Phone types 2, 1 and 3 map to mobile, home and work. Email types 2
        // and 7 map to work and other.
        assertEquals(
            listOf(
                ContactRecord("urn:ixvoro:phone:abc", "Ann", null, "Lee", listOf(LabeledValue("555", "mobile")),
                    listOf(LabeledValue("ann@x", "work")), "Acme", "hi"),
                ContactRecord("L2", "bob@x", null, null, listOf(home), listOf(LabeledValue("bob@x", "other")), null, null),
                ContactRecord("contact-4", "999", null, null, listOf(LabeledValue("999", "work")), emptyList(), null, null)
            ),
            repository.readContacts()
        )
    }

    @Test
    fun calendarSkipsDeletedAndExceptionRows() {
        val events = CalendarContract.Events.CONTENT_URI
        // Row 1 has a uid, which becomes the event id, and allDay 1 reads as true.
        insert(events, "uid2445" to "u1", "title" to "Talk", "dtstart" to 1000L, "dtend" to 2000L, "allDay" to 1,
            "eventTimezone" to "UTC", "rrule" to "FREQ=DAILY", "calendar_displayName" to "Work", "deleted" to 0)
        // Row 2 has no uid and no title, so its expected id is event-2 with an empty title. Its
        // duration is kept and the end stays null.
        insert(events, "dtstart" to 5L, "duration" to "PT1H", "allDay" to 0, "deleted" to 0)
        // The deleted row, and the next row with an original_id, are both expected to be skipped.
        insert(events, "title" to "gone", "dtstart" to 1L, "deleted" to 1)
        insert(events, "title" to "moved", "dtstart" to 1L, "deleted" to 0, "original_id" to 1)

        assertEquals(
            listOf(
                CalendarEventRecord("u1", "Talk", 1000, 2000, null, true, "UTC", null, null, "FREQ=DAILY", "Work"),
                CalendarEventRecord("event-2", "", 5, null, "PT1H", false, null, null, null, null, null)
            ),
            repository.readCalendarEvents()
        )
    }

    /**
     * Every media row gets generation 2 and volume v. The stable key hashes the volume, row id,
     * size, date_modified and generation, joined by colons.
     */
    private fun media(uri: Uri, name: String?, size: Long, modified: Long, taken: Long, pending: Int = 0) =
        insert(uri, "_display_name" to name, "_size" to size, "date_modified" to modified, "generation_modified" to 2L,
            "volume_name" to "v", "datetaken" to taken, "is_pending" to pending, "is_trashed" to 0)

    @Test
    fun mediaRowsGiveStableKeysAndNames() {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // Without a media read permission, the scan must throw SecurityException.
        try {
            repository.openInputStream { }
            throw AssertionError("read without permission")
        } catch (expected: SecurityException) {
        }
        // The user-selected visual media permission on its own is enough for the scan that
        // follows.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
        media(images, "a.jpg", 10, 5, 9000)
        // This nameless row is row 2, and it is expected under the fallback name media-2.
        media(images, null, 7, 7, 0)
        // The pending row here and the zero-size row next are expected to be skipped.
        media(images, "wip.jpg", 7, 8, 0, pending = 1)
        media(images, "empty.jpg", 0, 9, 0)
        media(videos, "a.jpg", 10, 5, 9000)

        val found = ArrayList<IndexedFile>()
        repository.openInputStream { found.add(it) }
        // Row 1 has volume v, id 1, size 10, modified 5 and generation 2, which give the hashed
        // text v:1:10:5:2.
        val key = "media:" + PhoneDataRepository.sha256Hex("v:1:10:5:2")
        // The last field is 9 for rows taken at 9000 and 7 for row 2, which was taken at 0. So a
        // nonzero datetaken wins over date_modified and shrinks by a factor of 1000. Video keys
        // also carry a video: prefix.
        assertEquals(
            listOf(
                IndexedFile("media:" + PhoneDataRepository.sha256Hex("v:2:7:7:2"), "$images/2", "media-2", 7, 7),
                IndexedFile(key, "$images/1", "a.jpg", 10, 9),
                IndexedFile("media:" + PhoneDataRepository.sha256Hex("video:v:1:10:5:2"), "$videos/1", "a.jpg", 10, 9)
            ),
            found
        )
    }

    @Test
    fun documentTreeIsWalkedBreadthFirstUpToTwentyLevels() {
        val authority = PhoneProviders.DOCUMENTS
        // The tree URI is built for the root document, and each child document URI is built under
        // it.
        val tree = DocumentsContract.buildTreeDocumentUri(authority, "root")
        fun doc(id: String, parent: String?, name: String?, dir: Boolean, size: Long = 5) = insert(
            DocumentsContract.buildDocumentUriUsingTree(tree, id), "document_id" to id, "parent_id" to parent,
            "_display_name" to name, "mime_type" to if (dir) "vnd.android.document/directory" else "text/plain",
            "_size" to size, "last_modified" to 7500L)
        doc("root", null, "Docs", true)
        // A slash inside a name is expected to become an underscore in the path.
        doc("f0", "root", "a/b", false)
        // The zero-size file is expected to be left out.
        doc("empty", "root", "empty", false, 0)
        doc("d1", "root", "D1", true)
        // Directory e has no name, so its document id is expected in the path instead.
        doc("e", "root", null, true)
        doc("fe", "e", "e.txt", false)
        // Builds a chain of directories d1 to d21, each holding one file, deep enough to pass the
        // depth limit.
        for (level in 1..20) {
            doc("f$level", "d$level", "f$level", false)
            doc("d${level + 1}", "d$level", "D${level + 1}", true)
        }

        val found = ArrayList<IndexedFile>()
        repository.indexDocumentTree(tree, ItemSink { found.add(it) })
        // The walk is breadth first, so the root's own file comes before files in its
        // subdirectories. Every path starts with Fichiers and the root's name.
        assertEquals(listOf("Fichiers/Docs/a_b", "Fichiers/Docs/D1/f1", "Fichiers/Docs/e/e.txt"), found.take(3).map { it.path })
        assertEquals("f19", found.last().path.substringAfterLast('/'))
        // 21 files are found: f0, e.txt and f1 to f19. f20 lies too deep and is not reached.
        assertEquals(21, found.size)
        // The key hashes the tree URI, document id, size and last_modified, joined by bars; 7500
        // is reduced to 7.
        assertEquals(IndexedFile("files:" + PhoneDataRepository.sha256Hex("$tree|f0|5|7"),
            DocumentsContract.buildDocumentUriUsingTree(tree, "f0").toString(), "Fichiers/Docs/a_b", 5, 7), found[0])
    }

    @Test
    fun permissionsAndSupportPerCategory() {
        assertEquals(listOf("android.permission.READ_SMS"), PhoneDataRepository.getPermissionsFor(DataCategory.MESSAGES))
        assertTrue(PhoneDataRepository.getPermissionsFor(DataCategory.APPS).isEmpty())
        // Contacts stay ungranted until READ_CONTACTS is given, while FILES reads as granted with
        // no permission at all.
        assertFalse(repository.isGranted(DataCategory.CONTACTS))
        assertTrue(repository.isGranted(DataCategory.FILES))
        // Only the read permission of a category decides.
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS")
        assertTrue(repository.isGranted(DataCategory.CONTACTS))
        // READ_MEDIA_VIDEO on its own is enough to grant MEDIA.
        assertFalse(repository.isGranted(DataCategory.MEDIA))
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VIDEO")
        assertTrue(repository.isGranted(DataCategory.MEDIA))

        // Without telephony, CALLS is unsupported while CONTACTS stays supported.
        shadowOf(app.packageManager).setSystemFeature("android.hardware.telephony", false)
        assertFalse(repository.isSupported(DataCategory.CALLS))
        assertTrue(repository.isSupported(DataCategory.CONTACTS))
        shadowOf(app.packageManager).setSystemFeature("android.hardware.telephony", true)
        assertTrue(repository.isSupported(DataCategory.MESSAGES))
    }

    @Test
    fun snapshotsHoldCallsAndMessagesAndChangeOnlyWithTheData() {
        shadowOf(app).grantPermissions("android.permission.READ_CALL_LOG", "android.permission.READ_SMS")
        shadowOf(app.packageManager).setSystemFeature("android.hardware.telephony", true)
        insert(CallLog.Calls.CONTENT_URI, "number" to "555", "date" to 10L, "duration" to 3L, "type" to 1)
        insert(Telephony.Sms.CONTENT_URI, "address" to "555", "body" to "hi", "date" to 11L, "type" to 1)
        // The test passes constant lambdas for PhoneData's remaining three arguments.
        val phone = PhoneData(app, { null }, { true }) { _, _ -> }

        // Call items decode with CallEntrySerializer, so the snapshot writes calls in that
        // serializer's form.
        val calls = Json.decodeFromJsonElement(ListSerializer(CallEntrySerializer.INSTANCE),
            phone.snapshot("calls").json.getValue("items")).map { it as CallRecord }
        assertEquals(listOf("555" to 3L), calls.map { it.number to it.duration })
        val sms = phone.snapshot("messages").json.getValue("items").jsonArray[0].jsonObject
        assertEquals("hi", sms.getValue("body").jsonPrimitive.content)
        // With no contact rows and no contacts permission, items is an empty array, not a missing
        // key.
        assertTrue(phone.snapshot("contacts").json.getValue("items").jsonArray.isEmpty())

        val before = phone.snapshot("calls")
        // Two snapshots of unchanged data must encode to identical bytes, and a different
        // timestamp must change them.
        assertTrue(before.toBytes().contentEquals(phone.snapshot("calls").toBytes()))
        assertFalse(before.toBytes().contentEquals(Snapshot.withTimestamp(before, "2026-01-01T00:00:00Z").toBytes()))
        insert(CallLog.Calls.CONTENT_URI, "number" to "556", "date" to 12L, "duration" to 1L, "type" to 2)
        // Inserting a new call row must change the snapshot's JSON.
        assertNotEquals(before.json, phone.snapshot("calls").json)
    }
}
