package unnamed;

public interface ResultSource extends ValueStream {
    Object peekValue();
}
