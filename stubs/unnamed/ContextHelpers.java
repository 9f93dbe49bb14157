// Stand-in for the default members of Kotlin's CoroutineContext.Element (over the first commit's context types) and kotlinx's job checks.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.JobKt;

public final class ContextHelpers {
    public static ContextElement get(ContextElement element, ContextKey key) {
        return element.getKey() == key ? element : null;
    }

    public static CoroutineContext minusKey(ContextElement element, ContextKey key) {
        return element.getKey() == key ? Elements.EMPTY : element;
    }

    /** The elements of both, an element of added replacing one of context under the same key. */
    public static CoroutineContext plus(CoroutineContext context, CoroutineContext added) {
        List<ContextElement> all = new ArrayList<>();
        Function2<Object, Object, Object> add = (unused, item) -> {
            ContextElement element = (ContextElement) item;
            all.removeIf(old -> old.getKey() == element.getKey());
            return all.add(element);
        };
        context.fold(add, null);
        added.fold(add, null);
        return all.size() == 1 ? all.get(0) : new Elements(all);
    }

    /** Whether the context's job (if any) is still active. */
    public static boolean isActive(kotlin.coroutines.CoroutineContext context) {
        return JobKt.isActive(context);
    }

    public static void ensureActive(kotlin.coroutines.CoroutineContext context) {
        JobKt.ensureActive(context);
    }

    /** A context of any number of elements. */
    static final class Elements implements CoroutineContext {
        static final Elements EMPTY = new Elements(new ArrayList<>());
        final List<ContextElement> elements;

        Elements(List<ContextElement> elements) {
            this.elements = elements;
        }

        @Override
        public CoroutineContext plus(CoroutineContext context) {
            return ContextHelpers.plus(this, context);
        }

        @Override
        public ContextElement get(ContextKey key) {
            for (ContextElement element : elements) {
                if (element.getKey() == key) return element;
            }
            return null;
        }

        @Override
        public Object fold(Function2 operation, Object initial) {
            Object accumulated = initial;
            for (ContextElement element : elements) accumulated = operation.invoke(accumulated, element);
            return accumulated;
        }

        @Override
        public CoroutineContext minusKey(ContextKey key) {
            List<ContextElement> rest = new ArrayList<>(elements);
            rest.removeIf(element -> element.getKey() == key);
            return rest.size() == 1 ? rest.get(0) : new Elements(rest);
        }
    }
}
