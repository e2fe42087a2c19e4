package android.databinding;

/**
 * What the data binding compiler generates per app: getters for instance binding adapters. This
 * app has none.
 */
public interface DataBindingComponent {
}
