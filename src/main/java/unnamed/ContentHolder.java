package unnamed;

import kotlin.jvm.functions.Function3;

public abstract class ContentHolder {
    public static final Function3 content;

    static {
        ContentLambda lambda = ContentLambda.INSTANCE;
        // Checks that the lambda takes three arguments before it is published as content.
        kotlin.jvm.internal.TypeIntrinsics.beforeCheckcastToFunctionOfArity(lambda, 3);
        content = lambda;
    }
}
