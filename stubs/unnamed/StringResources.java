// Stands in for Compose UI's stringResource: strings from the resources the composition provides.
package unnamed;

import android.content.res.Resources;

public final class StringResources {
    public static String string(int id, Composer composer) {
        return resources(composer).getString(id);
    }

    public static String stringResource(int id, Composer composer) {
        return string(id, composer);
    }

    public static String stringResource(int id, Object[] args, Composer composer) {
        return resources(composer).getString(id, args);
    }

    private static Resources resources(Composer composer) {
        return (Resources) composer.consume(AndroidLocals.resources);
    }
}
