/*
 * View contract for showing a message as text or an int id.
 */
package ru.talnelia.mvp;

public interface MessageView {
    void showMessage(String message);
    void showMessage(int messageId);
}
