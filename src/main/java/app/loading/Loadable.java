package app.loading;

/**
 * Marks a loader that pages its data in on request (the program guide's window loader); the
 * paging members are the loader's own.
 */
public interface Loadable {
}
