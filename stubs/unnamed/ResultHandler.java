// Stand-in for a Compose node callback interface (it is handed each result) under the first commit's name.
package unnamed;

public interface ResultHandler {
    void onResult(ResultValue value);
}
