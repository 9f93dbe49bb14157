// Stand-in for the callback a Compose modifier is built with, under the first commit's name.
package unnamed;

public interface ResultConsumer {
    void emit(ResultValue value);
}
