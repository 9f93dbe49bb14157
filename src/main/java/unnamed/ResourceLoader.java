package unnamed;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.List;
import kotlin.coroutines.Continuation;

/**
 * Each takes a continuation (a suspend function seen from Java), returns its result as Object, and may throw the
 * declared checked exceptions.
 */
public interface ResourceLoader {
    Object openResource(ResourceKey key, Continuation continuation)
        throws URISyntaxException, NetworkException;

    Object sendRequest(String url, List<String> extras, String token, Continuation continuation)
        throws NetworkException;

    Object fetchUrl(String url, Continuation continuation)
        throws URISyntaxException, NetworkException, ServerException;

    Object uploadStream(String url, InputStream data, long length, Continuation listener);
}
