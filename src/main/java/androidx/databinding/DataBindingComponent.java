package androidx.databinding;

/**
 * The data-binding compiler writes this interface into each app that uses data binding, with one
 * getter per class of instance binding adapters. This app's layouts use none, so it is empty.
 */
public interface DataBindingComponent {
}
