// Stand-in for a Compose singleton content lambda (a decoration box that shows its inner content) under the first commit's name.
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ContentLambda implements Function3 {
    public static final ContentLambda INSTANCE = new ContentLambda();

    /** Composes the inner content with the composer and the changed bits it is owed. */
    @Override
    public Object invoke(Object inner, Object composer, Object changed) {
        ((Function2) inner).invoke(composer, ((Integer) changed) & 14);
        return kotlin.Unit.INSTANCE;
    }
}
