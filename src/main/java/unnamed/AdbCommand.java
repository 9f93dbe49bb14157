/*
 * Adds active and enabled flags and a CommandList to the names inherited from AdbCommandNames.
 */
package unnamed;

public final class AdbCommand extends AdbCommandNames {
    public boolean active;
    public boolean enabled;
    public CommandList commands;
}
