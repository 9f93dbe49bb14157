// Stands in for the theme's colour scheme as InstallStepContent reads it (p: the error colour); ColorSet is the full set.
package unnamed;

public class a00 {
    public final long p;

    public a00(long error) {
        this.p = error;
    }
}
