/*
 * Gives the edit presenter storage directories, image pickers and a way to finish editing.
 */
package ru.talnelia.ui.garage.edit;

import java.io.File;

public interface GarageEditRouter extends ImagePicker {
	File getCacheDir();
	File getFilesDir();
	void finishEditing();
}
