// Stand-in for kotlinx.coroutines' Incomplete job state under the first commit's name.
package unnamed;

public interface Incomplete {
    Incomplete ACTIVE = new Incomplete() {
    };
}
