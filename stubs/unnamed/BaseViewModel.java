// Stand-in for androidx.lifecycle.ViewModel under a renamed name: the StoredModel a view-model store holds,
// told by clear() that it is cleared.
package unnamed;

public abstract class BaseViewModel extends StoredModel {
    @Override
    public void clear() {
        super.clear();
        onCleared();
    }

    protected void onCleared() {
    }
}
