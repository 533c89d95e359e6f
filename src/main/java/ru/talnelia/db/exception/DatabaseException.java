/*
 * Checked exception that carries another exception as its cause.
 */
package ru.talnelia.db.exception;

public class DatabaseException extends Exception {

    public DatabaseException(Exception e) {
        super(e);
    }

}
