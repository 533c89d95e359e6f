/*
 * Error code and key read by ErrorParser; toString gives, for example, "error:3 key:abc".
 */
package ru.talnelia.api.model;

public class ErrorResponse {
    public int error;
    public String key;

    @Override
    public String toString() {
        return "error:" + error + " key:" + key;
    }
}
