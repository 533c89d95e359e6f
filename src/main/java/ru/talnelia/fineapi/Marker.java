/*
 * Empty interface that declares no members of its own.
 */
package ru.talnelia.fineapi;

public interface Marker {
}
