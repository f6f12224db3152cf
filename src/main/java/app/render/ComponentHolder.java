package app.render;

/**
 * Holds one component (a renderer, a decoder ...).
 */
public interface ComponentHolder {
    Object getComponent();
}
