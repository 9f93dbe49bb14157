// Stand-in for Compose's keyboard actions, focus and keyboard controllers.
package unnamed

class KeyboardActionSet

interface FocusController

// Focus over a row of count focusable items: direction 1 moves to the next, 2 to the previous.
class FocusControllerImpl(@JvmField val count: Int) : FocusController {
    @JvmField
    var focused = -1

    fun moveFocus(direction: Int, force: Boolean): Boolean {
        val next = if (direction == 1) focused + 1 else focused - 1
        if (next !in 0 until count) return false
        focused = next
        return true
    }
}

interface KeyboardController

class KeyboardControllerImpl : KeyboardController {
    @JvmField
    var visible = true

    fun hide() {
        visible = false
    }
}
