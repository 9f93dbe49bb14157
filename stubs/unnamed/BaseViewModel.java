// Stand-in for androidx.lifecycle.ViewModel under a renamed name: the StoredModel a view-model store holds,
// told by clear() that it is cleared; its viewModelScope (ScopeKt) is cancelled then.
package unnamed;

public abstract class BaseViewModel extends StoredModel {
    @Override
    public void clear() {
        super.clear();
        ScopeKt.cancelScope(this);
        onCleared();
    }

    protected void onCleared() {
    }
}
