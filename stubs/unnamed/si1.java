// Stands in for Compose's fillMaxWidth modifier under the short name InstallStepContent reads it by.
package unnamed;

public final class si1 {
    public static final UiModifier a = Sizing.fillMaxWidth;
}
