/*
 * Immutable result of FileNameTrailers.parse: the full name, the name without counter trailers,
 * and the core name without counter or identifier.
 */
package nl.oblano.atm.material;

public final class ParsedName {

    private final String name;
    private final String uniqueName;
    private final String coreName;
    private final String trailer;

    public ParsedName(final String name, final String uniqueName, final String coreName) {
        super();
        this.name = name;
        this.uniqueName = uniqueName;
        this.coreName = coreName;
        // Whatever follows the core name. This needs coreName to be a prefix of name, which
        // stripTrailer provides by only cutting from the end.
        trailer = name.substring(coreName.length());
    }

    public String getPath() {
        return name;
    }

    public String getCoreName() {
        return coreName;
    }

    @Override
    public String toString() {
        return "Name: " + name + ", unique name: " + uniqueName + ", core name: " + coreName +
                ", trailer: [" + trailer + "]";
    }
}
