package ru.talnelia.ui.filexlorer;

import io.reactivex.functions.Function;

import java.io.File;

/**
 * Интерфейс взаимодействия основного интерфейса
 * и списка файлов
 */
public interface FileExplorerActions {

    /**
     * Создает новый файл с указанием имени
     *
     * @param fileName Имя файла
     * @param listener Слушатель подтверждения создания файла
     */
    void createFile(String fileName, Function<File, kotlin.Unit> listener);

    /**
     * Создает новую папку с указанием имени
     *
     * @param name Имя папки
     * @param openNow Флаг немедленного перехода в созданную папку
     */
    void createDirectory(String name, boolean openNow);

    /**
     * Переходит в заданную папку
     *
     * @param file Выбранная папка
     * @param reload true - перезагрузить папку без добавления в хранимый путь
     * @return true, - если начата загрузка информации о папке
     */
    boolean navigateTo(File file, boolean reload);

    /**
     * Нажатие кнопки BACK
     */
    void onBackPressed();

}
