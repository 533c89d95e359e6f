package ru.talnelia.ui.filexlorer;

import java.io.File;
import java.io.FileFilter;

/**
 * Контракт взаимодействия маршрутизатора окна и слоя визуального представления
 */
public interface FileExplorerRouter {

    /**
     * Вызывается при выборе папки
     *
     * @param dir Выбранная папка
     */
    void openFile(File dir);

    /**
     * Когда пользователь выбрал файл
     *
     * @param file файл
     */
    void showSelectedFile(File file);

    /**
     * Вызывается после загрузки содержимого некорневой папки
     */
    void updateTitle();

    /**
     * Фильтр входа в папки
     *
     * @return Фильтр файлов
     */
    FileFilter getFileFilter();
}
