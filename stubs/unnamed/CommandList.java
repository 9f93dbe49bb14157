// Stand-in for a library state type that AdbCommand holds under this name; nothing reads it.
package unnamed;

public final class CommandList {
}
