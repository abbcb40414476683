package app.util;

/** Registry of the loader's model, decoder and encoder components. */
public interface LoaderComponent {
}
