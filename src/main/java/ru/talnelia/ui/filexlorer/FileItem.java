package ru.talnelia.ui.filexlorer;

import java.io.File;

/**
 * Данные файла, вычисляемые данные
 */
class FileItem {

    /**
     * Файл или папка
     */
    File file;

    /**
     * Тип объекта в списке: 0 - папка, 1 - файл, 2 - внутренняя память,
     * 3 - съемный диск, 4 - USB, 5 - файл данных.
     * Для папок в стеке навигации - позиция прокрутки списка
     */
    int type;

    /**
     * Создает объект данных файла
     */
    FileItem(File file) {
        // type starts at 0, so a newly pushed folder scrolls to the top until its position is
        // saved.
        this.file = file;
    }
}
