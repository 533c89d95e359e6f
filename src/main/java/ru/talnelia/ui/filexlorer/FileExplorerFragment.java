/*
 * Browses folders as a list, keeping the visited folders on pathStack, whose top is the current
 * folder. Each FileItem on the stack reuses its type field to hold the saved scroll position of
 * that folder's list. navigateTo pushes or pops the stack, clears the list and asks
 * FileExplorerPresenter to load the folder. The presenter answers through showData, which sorts,
 * classifies and displays the files, then restores the saved scroll. Order matters: presenter
 * injection happens in onCreate, views and the adapter are built in onViewCreated, and
 * onActivityCreated sets the host activity as router, loads the filter and opens the first folder.
 */
package ru.talnelia.ui.filexlorer;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import kotlin.Unit;

import ru.gibddrus.R;
import ru.talnelia.cache.DataCache;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.di2.FileExplorerInjector;
import ru.talnelia.ui.adapter.BaseListAdapter;
import ru.talnelia.ui.adapter.SpacingItemDecoration;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.ui.fragment.BaseGarageFragment;
import ru.talnelia.ui.widget.MyRecyclerView;
import ru.talnelia.utils.ViewUtils;

/**
 * Фрагмент - навигатор по файловой структуре внутреннего хранилища, внешнего, а также список резервных
 * копий данных
 */
public class FileExplorerFragment extends BaseGarageFragment implements
        FileListView<List<File>>, FileExplorerActions {

    /**
     * Package-private so FileExplorerFragmentMembersInjector can assign it.
     */
    FileExplorerPresenter presenter;

    private MyRecyclerView recyclerView;

    private FileExplorerAdapter<FileItem, RecyclerView.ViewHolder> adapter;

    private ProgressBar progressBar;

    private TextView emptyView;

    /**
     * The bottom entry is the starting folder, and each deeper entry is a folder opened from the
     * one below it.
     */
    private final Stack<FileItem> pathStack = new Stack<>();

    /**
     * Comes from the router through the presenter and is passed to every loadFiles call.
     */
    private FileFilter fileFilter;

    /**
     * Перезагрузить содержимое
     */
    private void refreshCurrentDirectory() {
        // With an empty stack, the filesystem root "/" is opened and becomes the stack's bottom,
        // with reset on because the stack was empty.
        navigateTo(pathStack.isEmpty() ? new File(File.separator) : pathStack.peek().file, false);
    }

    /**
     * Возвращает текущую позицию прокрутки списка файлов
     */
    private int getScrollPosition() {
        return ViewUtils.INSTANCE.getFirstVisiblePosition(recyclerView);
    }

    /**
     * Текущая папка является корневой
     */
    private boolean isAtRoot() {
        // One entry means the list shows the starting folder, whose children buildItems labels as
        // storage volumes.
        return pathStack.size() == 1;
    }

    /**
     * Загрузить фильтр файлов для входа в папку
     */
    private void loadFileFilter() {
        fileFilter = presenter.getFileFilter();
    }

    /**
     * Создает новый экземпляр фрагмента с указанным фильтром файлов
     *
     * @param fileFilter Фильтр файлов
     */
    public static Fragment newInstance(FileFilter fileFilter) {
        Bundle b = new Bundle();
        // The filter must implement Serializable, or this cast throws ClassCastException.
        b.putSerializable("extra_ff", (Serializable) fileFilter);
        Fragment f = new FileExplorerFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public GarageObject getGarageObject() {
        return null;
    }

    @Override
    protected BasePresenter getViewPresenter() {
        return presenter;
    }

    @Override
    public void refreshData() {
    }

    /**
     * Возвращает запомненную текущую папку
     */
    public File getCurrentDirectory() {
        // Stack.peek throws EmptyStackException if nothing has been opened yet.
        return pathStack.peek().file;
    }

    protected void injectDependencies() {
        // Runs from onCreate, so the presenter is set before onActivityCreated uses it.
        getHost(FileExplorerInjector.class).injectFileExplorerFragment(this);
    }

    /**
     * Разметка фрагмента
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filexplorer, container, false);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(int messageRes) {
        Toast.makeText(getContext(), getString(messageRes), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (MyRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getResources()
                .getDimensionPixelSize(R.dimen.fines_list_divider_height));
        recyclerView.addItemDecoration(itemDecoration);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // Very short animations make the list swap during navigation look almost instant.
        animator.setAddDuration(10L);
        animator.setChangeDuration(10L);
        animator.setMoveDuration(10L);
        animator.setRemoveDuration(10L);
        recyclerView.setItemAnimator(animator);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_launch);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        emptyView.setVisibility(View.GONE);

        adapter = new FileExplorerAdapter<FileItem, RecyclerView.ViewHolder>(
                getContext(),
                new ArrayList<FileItem>(),
                new BaseListAdapter.ItemActionListener<FileItem>() {
                    @Override
                    public void onItemAction(int action, FileItem item) {
                        // Row actions are ignored until onActivityCreated has set the router.
                        // Action 0 opens the item and action 1 reports it as selected.
                        if (presenter.getRouter() == null) return;
                        switch (action) {
                            case 0:
                                presenter.getRouter().openFile(item.file);
                                break;
                            case 1:
                                presenter.getRouter().showSelectedFile(item.file);
                                break;
                            default:
                        }
                    }
                });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void createFile(final String fileName, final Function<File, Unit> listener) {
        // The file is created inside the folder on top of the stack, and the listener receives the
        // presenter's result.
        presenter.createFile(getCurrentDirectory(), fileName, listener);
    }

    @Override
    public void createDirectory(final String name, final boolean open) {
        presenter.createDirectory(getCurrentDirectory(), name, file -> {
            // The new folder is opened only when asked for and creation returned a file;
            // reload=false pushes it onto the path.
            if (open && file != null) {
                navigateTo(file, false);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Переходит в заданную папку или, при file == null, на уровень выше
     *
     * @param file    Выбранная папка
     * @param reload    true - перезагрузить папку без добавления в хранимый путь
     * @return true, - если начата загрузка информации о папке
     */
    public boolean navigateTo(File file, boolean reload) {
        // Any running fling is stopped first, so the scroll position saved below and the cleared
        // list are not moved by it.
        recyclerView.stopNestedScroll();
        recyclerView.stopScroll();

        // Loads with reset when a reload is asked for or nothing has been opened yet.
        boolean reset = reload || pathStack.isEmpty();
        if (file == null) {
            if (!pathStack.isEmpty()) {
                // A null file goes up one level. For example, with [/, /sdcard, /sdcard/Download],
                // Download is popped and /sdcard loads. If popping empties the stack, false is
                // returned and nothing loads.
                pathStack.pop();
            }
            if (pathStack.isEmpty()) {
                return false;
            }
            file = pathStack.peek().file;
        } else {
            // Only a directory is pushed. A non-directory, or any reload, is loaded without
            // changing the stack.
            if (!reload && file.isDirectory()) {
                if (!pathStack.isEmpty()) {
                    // Чтобы запомнить последующее значение позиции прокрутки
                    pathStack.peek().type = getScrollPosition();
                }
                pathStack.push(new FileItem(file));
            }
        }
        // Old rows are cleared right away, so the previous folder is not shown while the new one
        // loads.
        updateAdapter(Collections.<FileItem>emptyList());
        presenter.loadFiles(file, fileFilter, reset);
        return true;
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Whatever getActivity() returns must implement FileExplorerRouter, or this cast fails.
        presenter.setRouter((FileExplorerRouter) getActivity());

        // The filter must be loaded before the first navigateTo, which passes fileFilter to the
        // presenter.
        loadFileFilter();

        refreshCurrentDirectory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injectDependencies();
    }

    @Override
    public void showData(List<File> files) {
        List<FileItem> items;
        // An empty list shows the empty view and clears the adapter, skipping sorting and
        // classification.
        if (updateEmptyState(files)) {
            sortFiles(files);
            items = buildItems(files);
        } else {
            items = Collections.emptyList();
        }

        updateAdapter(items);
        // A newly pushed FileItem still has type 0, so a freshly opened folder starts at the top,
        // while a folder returned to by popping gets back its saved position.
        scrollToPosition(pathStack.peek().type);

        // The router's title is refreshed only below the starting folder.
        if (!isAtRoot()) {
            presenter.onDirectoryLoaded();
        }
    }

    @Override
    public CharSequence getTitle() {
        // Null before anything is opened; otherwise the current folder's name.
        return pathStack.isEmpty() ? null : pathStack.peek().file.getName();
    }

    @Override
    public void onBackPressed() {
        // Re-reads the filter so that a filter changed by the router applies to the reload below.
        loadFileFilter();

        // At "/" this does nothing; otherwise the current folder is reloaded with reload=true, so
        // nothing is pushed.
        if (!getCurrentDirectory().getPath().equals(File.separator)) {
            navigateTo(getCurrentDirectory(), true);
        }
    }

    /**
     * Обновить список данными
     *
     * @param files новый список файлов
     */
    private void updateAdapter(List<FileItem> files) {
        int oldSize = adapter.getItemCount();
        adapter.setItems(files);
        // Rows both lists have are changed; old 10 and new 3 change 3 and remove 7.
        int n = Math.min(oldSize, files.size());
        adapter.notifyItemRangeChanged(0, n);
        adapter.notifyItemRangeRemoved(n, oldSize - n);
        // When the list grows, old 3 and new 10 give 3 changed, 0 removed and 7 inserted.
        adapter.notifyItemRangeInserted(n, files.size() - n);
    }

    /**
     * Прокрутить список до позиции
     *
     * @param position Позиция
     */
    private void scrollToPosition(final int position) {
        final int nItems = adapter.getItemCount();
        final int target;
        // Clamps the target to the last item: a saved position of 25 with 12 items gives 11.
        // Posting runs the scroll after the current layout pass; -1 is skipped.
        if (position >= nItems) {
            target = nItems - 1;
        } else {
            target = position;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // An empty list gives nItems 0 and so a target of -1, which no scroll is made for.
                if (layoutManager != null && layoutManager instanceof LinearLayoutManager && target != -1) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(target, 0);
                }
            }
        });
    }

    /**
     * Сортировка списка файлов: сначала папки, затем файлы, по имени
     */
    private static void sortFiles(List<File> files) {
        // Sorts in place, folders before files and each group by case-insensitive name. For
        // example, [b.txt, c/, a.txt, A/] becomes [A/, c/, a.txt, b.txt].
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                if (lhs.isDirectory() == rhs.isDirectory()) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
                return lhs.isDirectory() ? -1 : 1;
            }
        });
    }

    /**
     * Реагирует на пустые списки
     *
     * @param files Список файлов
     * @return true - если список не пустой
     */
    private boolean updateEmptyState(List<File> files) {
        // Toggles the empty view and the list so that exactly one of them is visible.
        if (files.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return false;
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Строит список данных для адаптера списка
     *
     * @param files входной список файлов
     * @return сформированный список
     */
    private List<FileItem> buildItems(final List<File> files) {
        final boolean isAtRoot = isAtRoot();
        final List<FileItem> items = new LinkedList<>();
        for (final File file : files) {
            FileItem item = new FileItem(file);
            // At the start folder, every entry counts as a removable disk by default. The external
            // storage directory becomes internal memory when it is not removable, and any name
            // starting with "usb" becomes USB, checked last so it wins.
            if (isAtRoot) {
                // съемный диск
                item.type = 3;
                if (file.getAbsolutePath().equals(
                        Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    if (!Environment.isExternalStorageRemovable()) {
                        // внутренняя память
                        item.type = 2;
                    }
                }
                if (file.getName().startsWith("usb")) {
                    item.type = 4;
                }
            } else {
                // 5 - файл данных, 0 - папка, 1 - файл
                item.type = DataCache.isDataFile(file)
                        ? 5 : (file.isDirectory() ? 0 : 1);
            }
            items.add(item);
        }
        return items;
    }
}
