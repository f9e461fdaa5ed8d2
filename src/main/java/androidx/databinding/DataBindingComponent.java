/*
 * The app's binding-adapter holder, which the data-binding compiler generates into each app: this
 * app's bindings use no instance binding adapters, so it declares none.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
