package android.databinding;

/**
 * The component that binding adapters are looked up on. This app declares no instance binding
 * adapters, so it has no members; a generated build would write the same empty interface.
 */
public interface DataBindingComponent {
}
