/*
 * Starts gallery or camera image selection for the editor.
 */
package ru.talnelia.ui.garage.edit;

public interface ImagePicker {
	void showGalleryPicker();
	void showCameraPicker();
}
