// Stand-in for androidx.databinding.ObservableField (databinding-runtime, which no registry serves):
// small replacement, not the library.
package androidx.databinding;

/** A value whose changes are told to the observers (property id 0). */
public class ObservableField<T> extends BaseObservable {
    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
