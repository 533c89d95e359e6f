/*
 * Declares no methods, so implementing it adds no behavior beyond the type itself.
 */
package ru.talnelia.di2;

public interface ComponentMarker {

}
