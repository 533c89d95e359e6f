package ru.talnelia.ui.filexlorer;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileFilter;

import kotlin.Unit;

import ru.talnelia.fileimport.FileImportPresenter;
import ru.talnelia.mvp.BasePresenter;

/**
 * Управляет списком файлов в заданной папке
 */
public class FileExplorerPresenter extends BasePresenter<FileListView,
        FileExplorerRouter> {

    private FileImportPresenter fileRepository;

    /**
     * @param fileRepository Репозиторий файлов
     */
    public FileExplorerPresenter(FileImportPresenter fileRepository) {
        this.fileRepository = fileRepository;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Отписаться тут
        fileRepository.dispose();
    }

    /**
     * Возвращает фильтр файлов нижнего слоя
     */
    public FileFilter getFileFilter() {
        // Needs a router to be set; there is no null check, unlike the fragment's click handler.
        return getRouter().getFileFilter();
    }

    /**
     * Сообщает маршрутизатору о загрузке содержимого некорневой папки
     */
    public void onDirectoryLoaded() {
        // Same rule: the router must be set before this is called.
        getRouter().updateTitle();
    }

    /**
     * Загружает список файлов в папке
     * @param directory Папка
     * @param fileFilter Фильтр
     * @param reset true - повторная загрузка без перехода в новую папку
     */
    public void loadFiles(File directory, FileFilter fileFilter, boolean reset) {
        // Each operation shows progress, and both its success and error paths hide it again.
        // Errors are shown as the exception's localized message.
        getView().showProgress();
        fileRepository.listFiles(directory, fileFilter, reset, list -> {
            getView().hideProgress();
            getView().showData(list);
        }, e -> {
            getView().hideProgress();
            getView().showMessage(e.getLocalizedMessage());
        });
    }

    /**
     * Создает файл
     * @param directory Папка-родитель
     * @param fileName Имя файла
     * @param onComplete Функция обратного вызова
     */
    public void createFile(File directory, String fileName, Function<File, Unit> onComplete) {
        getView().showProgress();
        fileRepository.createFile(directory, fileName, file -> {
            getView().hideProgress();
            // The completion callback is optional; null is skipped.
            if (onComplete != null) {
                onComplete.apply(file);
            }
        }, e -> {
            getView().hideProgress();
            getView().showMessage(e.getLocalizedMessage());
        });
    }

    /**
     * Создает папку
     * @param directory Папка-родитель
     * @param name Имя директории
     * @param onComplete Функция обратного вызова
     */
    public void createDirectory(File directory, String name,
                                final Function<File, Unit> onComplete) {
        getView().showProgress();
        fileRepository.createDirectory(directory, name, file -> {
            getView().hideProgress();
            // The file passed on may be null, and the caller checks for it.
            if (onComplete != null) {
                onComplete.apply(file);
            }
        }, e -> {
            getView().hideProgress();
            getView().showMessage(e.getLocalizedMessage());
        });
    }
}
