// Stand-in for androidx.databinding.DataBindingComponent (databinding-runtime, which no registry serves):
// small replacement, not the library.
package androidx.databinding;

/** Holds the binding adapters a layout uses through instance methods; this app has none. */
public interface DataBindingComponent {
}
