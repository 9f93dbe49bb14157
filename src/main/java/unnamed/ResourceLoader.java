package unnamed;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.List;

/**
 * All but uploadStream take a continuation, return their result as Object, and may throw the
 * declared checked exceptions.
 */
public interface ResourceLoader {
    Object openResource(ResourceKey key, Continuation2 continuation)
        throws URISyntaxException, NetworkException;

    Object sendRequest(String url, List extras, String token, Continuation2 continuation)
        throws NetworkException;

    Object fetchUrl(String url, Continuation2 continuation)
        throws URISyntaxException, NetworkException, ServerException;

    Object uploadStream(String url, InputStream data, long length, UploadListener listener);
}
