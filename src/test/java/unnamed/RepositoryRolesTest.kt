/*
 * Covers four separate uses of PhoneDataRepository: an emoji sequence scan over an
 * EmojiMetadataRepo tree, startup initializers loaded from a Bundle, a per-thread value, and IME
 * action handling. Each test sets only the fields that use reads, either by assignment or through
 * the constructor overload it picks. The startup tests record creations in a shared list and reset
 * the singleton, so every run starts empty.
 */
package unnamed

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepositoryRolesTest {
    /**
     * Records each reported start and end, and returns that list as the scan result.
     */
    class Ranges : EmojiCallback {
        val found = ArrayList<Pair<Int, Int>>()

        override fun handle(sequence: CharSequence, start: Int, end: Int, metadata: EmojiMetadata) = found.add(start to end)

        override fun result() = found
    }

    @Test
    fun emojiScanFindsKnownSequences() {
        val tree = EmojiMetadataRepo()
        // Sequences are stored as code points, and the heart alone is stored with false.
        tree.put(EmojiMetadata(true), 0x1F600)
        tree.put(EmojiMetadata(false), 0x2764)
        tree.put(EmojiMetadata(true), 0x1F468, 0x200D, 0x1F469)
        val scanner = PhoneDataRepository()
        scanner.kind = tree
        // A text-style heart counts only with U+FE0F; the family at the end is reported after the loop.
        val text = "a\uD83D\uDE00b\u2764c\u2764\uFE0F\uD83D\uDC68\u200D\uD83D\uDC69"
        // Indices count UTF-16 units. The grinning face spans 1..3 and the bare heart at 4 gives
        // nothing. The heart with its selector spans 6..8 and the joined family 8..13.
        assertEquals(listOf(1 to 3, 6 to 8, 8 to 13), scanner.process(text, 0, text.length, 10, true, Ranges()))
        // With 1 in place of 10, only the first sequence is reported.
        assertEquals(listOf(1 to 3), scanner.process(text, 0, text.length, 1, true, Ranges()))
    }

    /**
     * Each create call adds its name to the shared list, so tests can see both the order and any
     * repeats.
     */
    class Recorder(private val name: String, private vararg val needs: Class<*>) : ComponentInitializer {
        override fun create(context: android.content.Context): Any? = name.also { created.add(it) }

        override fun dependencies(): List<Class<*>> = needs.toList()
    }

    class Leaf : ComponentInitializer by Recorder("leaf")
    /**
     * Root depends on Leaf, and CycleA and CycleB depend on each other, all by delegating to
     * Recorder.
     */
    class Root : ComponentInitializer by Recorder("root", Leaf::class.java)
    class CycleA : ComponentInitializer by Recorder("a", CycleB::class.java)
    class CycleB : ComponentInitializer by Recorder("b", CycleA::class.java)

    companion object {
        /**
         * Every Recorder shares this list, so startup clears it first.
         */
        val created = ArrayList<String>()
    }

    private fun startup(vararg classes: Class<*>): PhoneDataRepository {
        created.clear()
        // Clearing the singleton makes getInstance build a fresh one with no stored components.
        PhoneDataRepository.instance = null
        val startup = PhoneDataRepository.getInstance(RuntimeEnvironment.getApplication())
        startup.loadStartupInitializers(Bundle().apply {
            // Only keys whose value is androidx.startup are loaded, and the String entry with
            // another value is expected to be ignored.
            classes.forEach { putString(it.name, "androidx.startup") }
            putString(String::class.java.name, "other")
        })
        return startup
    }

    @Test
    fun startupInitializersRunOnceAfterTheirDependencies() {
        val startup = startup(Root::class.java)
        // The dependency is created before the component that needs it.
        assertEquals(listOf("leaf", "root"), created)
        // A second request returns the stored result without creating the component again.
        assertEquals("root", startup.initializeComponent(Root::class.java, HashSet()))
        assertEquals(listOf("leaf", "root"), created)
    }

    @Test
    fun startupInitializerCycleFails() {
        try {
            startup(CycleA::class.java)
            fail()
        } catch (e: InitializationException) {
            var cause: Throwable? = e
            // The cycle error is wrapped in layers of InitializationException, and the innermost
            // cause of another type carries the message.
            while (cause is InitializationException) cause = cause.cause
            assertTrue(cause!!.message!!.endsWith("Cycle detected."))
        }
        // Nothing is created once a cycle is found.
        assertTrue(created.isEmpty())
    }

    @Test
    fun perThreadValueKeepsOnePerThread() {
        val value = PhoneDataRepository(17.toByte())
        value.set("main")
        var seen: List<Any?> = emptyList()
        val other = Thread {
            val before = value.get()
            value.set("other")
            seen = listOf(before, value.get())
        }
        other.start()
        other.join()
        // A fresh thread first sees null, and its set leaves the main thread's value unchanged.
        assertEquals(listOf(null, "other"), seen)
        assertEquals("main", value.get())
    }

    @Test
    fun imeActionsMoveFocusAndHideTheKeyboard() {
        val ime = PhoneDataRepository()
        // Action 0 returns false before any field is set. Actions 6 and then 5 throw until the
        // fields they read are set.
        assertFalse(ime.performImeAction(0))
        try {
            ime.performImeAction(6)
            fail()
        } catch (expected: UninitializedPropertyAccessException) {
        }
        ime.kind = KeyboardActionSet()
        try {
            ime.performImeAction(5)
            fail()
        } catch (expected: UninitializedPropertyAccessException) {
        }
        val focus = FocusControllerImpl(3)
        val keyboard = KeyboardControllerImpl()
        ime.holder = focus
        // With a focus holder set, actions 6 and 5 succeed, and focus ends at 0.
        assertTrue(ime.performImeAction(6))
        assertTrue(ime.performImeAction(6))
        assertTrue(ime.performImeAction(5))
        assertEquals(0, focus.focused)
        // Action 7 returns false until a keyboard owner is set, and then it hides the keyboard.
        assertFalse(ime.performImeAction(7))
        ime.owner = keyboard
        assertTrue(ime.performImeAction(7))
        assertFalse(keyboard.visible)
        // Action 2 returns false and action 8 throws IllegalStateException.
        assertFalse(ime.performImeAction(2))
        try {
            ime.performImeAction(8)
            fail()
        } catch (expected: IllegalStateException) {
        }
    }
}
