// Stand-in for ObjectBox's io.objectbox.exception.DbMaxReadersExceededException (objectbox-java): the native
// database library is not served for Arm. The in-memory store has no reader slots, so it never throws this;
// callers that catch it (app.recents.RecentsRepository) compile against it.
package io.objectbox.exception;

public class DbMaxReadersExceededException extends RuntimeException {
    public DbMaxReadersExceededException(String message) {
        super(message);
    }
}
