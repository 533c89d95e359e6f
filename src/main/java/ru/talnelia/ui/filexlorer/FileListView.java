package ru.talnelia.ui.filexlorer;

import ru.talnelia.mvp.TypedView;

/**
 * Интерфейс визуального взаимодействия
 * отображения списков файлов
 */
public interface FileListView<T> extends TypedView<T> {

    /**
     * Отобразить заставку операции
     */
    void showProgress();

    /**
     * Скрыть заставку операции
     */
    void hideProgress();

    /**
     * Текущий текст заголовка фрагмента
     * @return имя текущей папки
     */
    CharSequence getTitle();
}
