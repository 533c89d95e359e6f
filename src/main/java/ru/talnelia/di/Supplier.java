package ru.talnelia.di;

/**
 * Supplies an object of type T.
 * @param <T> type of the supplied object
 */
public interface Supplier<T> {
    /**
     * @return the supplied object
     */
    T get();
}
