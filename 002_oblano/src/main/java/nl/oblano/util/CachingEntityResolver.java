package nl.oblano.util;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class defines an entity resolver for sax parsers that
 * use a cache for the input streams.
 */

public class CachingEntityResolver implements EntityResolver {

    private final Map<String, URL> urlByPublicId = new HashMap<>();
    private final StreamCache streamCache = new StreamCache();


    public CachingEntityResolver() {
        // Empty
    }


    /**
     * Registers the URL of an entity.
     *
     * @param publicId  The public id of the entity.
     * @param location  The location of the entity.
     */

    public void register(final String publicId, final URL location) {
        urlByPublicId.put(publicId, location);
    }


    /**
     * Resolves the specified entity.
     *
     * @param publicId The public identifier of the external entity being referenced.
     * @param systemId The system identifier of the external entity being referenced.
     *
     * @return An InputSource for the resolved entity.
     */

    @Override
    public InputSource resolveEntity(final String publicId, final String systemId) {
        // An unregistered or null public id returns null, which under the SAX contract makes the
        // parser fall back to its own resolution of the system id. A failed read does the same.
        final URL location = urlByPublicId.get(publicId);
        if (location != null) {
            final InputStream in = streamCache.getStream(location);
            if (in != null) {
                final InputSource src = new InputSource(in);
                src.setPublicId(publicId);
                // Keeping the system id lets relative references inside the entity resolve against
                // its declared location.
                src.setSystemId(systemId);
                return src;
            }
        }
        return null;
    }

}
