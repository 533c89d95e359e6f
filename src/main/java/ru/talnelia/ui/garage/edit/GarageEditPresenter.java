/*
 * Runs the garage record editor: picking or clearing an image, saving the record and closing the
 * editor. currentPath holds the image the record had on opening. pendingPaths collects files to
 * delete when the editor closes, and saving removes the record's final image from that set so it
 * survives. restoreState must run before any other method, because it creates the set. Images that
 * live in the cache directory are copied to the files directory before the record is updated, or
 * inserted when the update reports false.
 */
package ru.talnelia.ui.garage.edit;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import ru.talnelia.file.FileUtils;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.garage.GarageInteractor;
import ru.talnelia.mvp.BasePresenter;

public class GarageEditPresenter extends BasePresenter<GarageEditView, GarageEditRouter> {
	private GarageInteractor garageInteractor;
	private String currentPath;
	private Set<String> pendingPaths;

	public GarageEditPresenter(GarageInteractor garageInteractor) {
		this.garageInteractor = garageInteractor;
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {
		garageInteractor.dispose();
	}

	public void saveState(Bundle outState) {
		outState.putString("key_path", currentPath);
		// The set is a HashSet from restoreState or a restored state, which is why the cast to
		// Serializable holds.
		outState.putSerializable("key_pathes", (Serializable) pendingPaths);
	}

	public void restoreState(Bundle savedInstanceState, GarageObject record) {
		if (savedInstanceState != null) {
			currentPath = savedInstanceState.getString("key_path");
			pendingPaths = (Set<String>) savedInstanceState.getSerializable("key_pathes");
		} else {
			// On a fresh start the record's current image becomes the original, and nothing is
			// pending yet.
			currentPath = record.getImagePath();
			pendingPaths = new HashSet<>();
		}
	}

	public void onImagePicked(String path) {
		// Both the path the view returns and the newly picked path are queued for deletion. Only
		// the path that ends up saved is taken back out by completeSave.
		addPendingPath(getView().replaceImagePath(path));
		addPendingPath(path);
	}

	private void addPendingPath(String path) {
		pendingPaths.add(path);
	}

	public void clearImage() {
		// Clearing works like picking a null path, so null itself is added to the pending set.
		onImagePicked(null);
	}

	public void save(GarageObject record) {
		String path = record.getImagePath();
		// Only images under the cache directory are copied, because cache files are not kept. An
		// empty path or an image stored elsewhere is saved as is.
		if (TextUtils.isEmpty(path) || !path.startsWith(getRouter().getCacheDir().getAbsolutePath())) {
			saveObject(record);
		} else {
			File source = new File(record.getImagePath());
			File dest = new File(getRouter().getFilesDir(), source.getName());
			copyImage(source, dest, record);
		}
	}

	private void copyImage(File source, File dest, final GarageObject record) {
		getView().showProgress();
		// On success the record is pointed at the copied file before saving. On failure progress
		// is hidden and the error is shown.
		garageInteractor.copyImage(source, dest, record.getImagePath(), savedFilePath -> {
			record.setImagePath(savedFilePath);
			saveObject(record);
		}, t -> {
			getView().hideProgress();
			getView().showMessage(t.getLocalizedMessage());
		});
	}

	private void saveObject(final GarageObject record) {
		getView().showProgress();
		// An update is tried first, and only an update that reports false falls back to an insert.
		garageInteractor.updateGarage(record, updated -> {
			if (updated) {
				getView().showUpdatedMessage();
				completeSave(record);
			} else {
				garageInteractor.insertGarage(record, inserted -> {
					if (inserted) {
						getView().showDone();
						completeSave(record);
					} else {
						getView().showMessage("");
					}
				}, e -> {
					getView().hideProgress();
					getView().showMessage(e.getLocalizedMessage());
				});
			}
		}, e -> {
			getView().hideProgress();
			getView().showMessage(e.getLocalizedMessage());
		});
	}

	private void completeSave(GarageObject record) {
		// After a save the original image is queued for deletion and currentPath is cleared, so
		// cleanPendingPaths no longer keeps it. The record's saved image is then removed from the
		// set. For example, an original a.jpg replaced by a picked image copied to the files
		// directory deletes a.jpg and the cache copy, and keeps the saved copy.
		addPendingPath(currentPath);
		currentPath = null;
		removePendingPath(record);
		closeEditor();
	}

	private void removePendingPath(GarageObject record) {
		pendingPaths.remove(record.getImagePath());
	}

	public boolean handleBack(boolean isModified) {
		// Returns false while changes are unsaved and asks for confirmation instead. Otherwise it
		// cleans up and returns true.
		if (isModified) {
			getView().showCloseDialog();
			return false;
		} else {
			cleanPendingPaths();
			return true;
		}
	}

	private void cleanPendingPaths() {
		// The current path is kept out of the deletion, so leaving without saving preserves the
		// original image.
		removeCurrentPath();
		new PendingImageCleaner(pendingPaths);
	}

	private void removeCurrentPath() {
		pendingPaths.remove(currentPath);
	}

	public void closeEditor() {
		getView().discardChanges();
		cleanPendingPaths();
		getRouter().finishEditing();
	}

	public void handleCancel(boolean isModified) {
		if (!isModified) {
			closeEditor();
		} else {
			getView().showCloseDialog();
		}
	}

	public void openGallery() {
		getRouter().showGalleryPicker();
	}

	public void openCamera() {
		getRouter().showCameraPicker();
	}

	// Deletes the given files on a background thread
	private static class PendingImageCleaner {
		PendingImageCleaner(final Set<String> pendings) {
			// Deletion works on a copy of the set, so later changes to pendingPaths do not reach
			// the running thread.
			final Set<String> paths = new HashSet<>(pendings);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					FileUtils.deleteFiles(paths);
				}
			});
			thread.start();
		}
	}
}
