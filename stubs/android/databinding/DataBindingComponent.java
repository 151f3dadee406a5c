package android.databinding;

/**
 * Stand-in for the Android data binding runtime's DataBindingComponent (the runtime is not served
 * on Maven Central). The app's bindings declare no binding adapters, so the component has no
 * members; it is only passed along.
 */
public interface DataBindingComponent {
}
