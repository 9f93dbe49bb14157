// Stand-in for the value a Compose node callback receives, under the first commit's name.
package unnamed;

public interface ResultValue {
}
