/*
 * Message view that also receives a data value of type T.
 */
package ru.talnelia.mvp;

public interface TypedView<T> extends MessageView {
    void showData(T data);
}
