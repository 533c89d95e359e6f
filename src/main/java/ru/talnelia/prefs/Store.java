/*
 * Interface with no members; Preferences implements it without gaining any required methods.
 */
package ru.talnelia.prefs;

public interface Store {
}
