// Stand-in for androidx.databinding's DataBindingComponent (the data-binding runtime is not
// served here): the per-binding adapter holder, which this app does not use.
package androidx.databinding;

public interface DataBindingComponent {
}
