package unnamed;

/** Value formatters built with a kind byte. Kind 9 names a release in the list of supported ones. */
public final class MappingLambda implements FormatLambda {
    public final byte kind;

    public MappingLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 9:
                return ((DownloadRequest) value).name;
            default:
                throw new UnsupportedOperationException("MappingLambda kind " + kind);
        }
    }
}
