// Stand-in for androidx.databinding's DataBindingComponent (data binding runtime is not served here).
package androidx.databinding;

/**
 * Marker for binding adapters supplied per binding; this app's layouts need none.
 */
public interface DataBindingComponent {
}
