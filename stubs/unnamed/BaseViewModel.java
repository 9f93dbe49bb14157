// Stand-in for androidx.lifecycle.ViewModel under a renamed name.
package unnamed;

public abstract class BaseViewModel {
    protected void onCleared() {
    }
}
