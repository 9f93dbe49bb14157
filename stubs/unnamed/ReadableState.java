// Stand-in for a state that tells whether it is ready, under the first commit's name.
package unnamed;

public interface ReadableState {
    boolean isReady();
}
