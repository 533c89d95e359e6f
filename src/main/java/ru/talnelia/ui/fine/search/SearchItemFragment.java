/*
 * Builds one page of the search pager. onCreate reads the arguments set by
 * SearchFragment.setupPages and decides the entry, its type and the mode. onCreateView picks a
 * view or edit layout by mode, and onActivityCreated binds the views, sets up the fields and fills
 * them. A page with a saved entry is shown in mode 0; without one, an entry is built from a saved
 * form map or the type argument and shown in mode 3. Each resume notifies the shared
 * changeListener, and SearchFragment writes scanned or picked values in through fillDocument and
 * setPostNumberText.
 */
package ru.talnelia.ui.fine.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import ru.gibddrus.R;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.mapper.GarageMapper;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.ui.fragment.GarageItemFragment;

public class SearchItemFragment extends GarageItemFragment {

    public SearchItemFragment() {
        // Kept across configuration changes, like the parent SearchFragment.
        setRetainInstance(true);
    }

    @Override
    public GarageObject getGarageObject() {
        return garageObject;
    }

    @Override
    protected BasePresenter getViewPresenter() {
        return null;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout;

        // Only mode 0 uses the view layout; mode 3, set for a blank form, gets the edit layout.
        if (mode == 0) {
            layout = R.layout.fragment_search_item_view;
        } else {
            layout = R.layout.fragment_search_item_edit;
        }

        return inflater.inflate(layout, container, false);
    }

    @Override
    protected void onImageClicked(View view) {
    }

    @Override
    protected void refreshValidation() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews(getView());
        setupFields();
        populate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GarageObject garageObject = getArguments().getParcelable("extra_go");
        type = getArguments().getString("extra_f");

        mode = 0;   // view mode by default
        if (garageObject == null) {
            // Present only when the blank form is restored from the state that
            // SearchFragment.saveSearchState stored; otherwise null.
            Map<String, Object> data = (Map<String, Object>) getArguments().getSerializable("extra_m");
            String type = null;
            if (data != null) {
                type = (String) data.get("type");
            }
            // A type saved in the form map wins over "extra_f": a map of type "driver" with
            // "extra_f" set to "car" rebuilds a driver form.
            if (TextUtils.isEmpty(type)) {
                type = this.type;
            }
            garageObject = GarageMapper.toGarageObject(data, type);
            // The field follows the type of the built object.
            this.type = garageObject.getType();

            mode = 3;
        }
        // Pages for saved entries get no "extra_f", so their type comes from the entry.
        if (type == null) {
            type = garageObject.getType();
        }

        this.garageObject = garageObject;
    }

    public void fillDocument(String document) {
        // The cursor is put at the end of the text. document must not be null.
        documentEdit.setText(document);
        documentEdit.setSelection(document.length());
    }

    public void setPostNumberText(String text) {
        postNumberEdit.setText(text);
        // text must not be null; the cursor is put at its end.
        postNumberEdit.setSelection(text.length());
    }

    @Override
    public void onResume() {
        super.onResume();
        // changeListener is the static field set by SearchFragment.setupPages and is null before
        // any setup.
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

}
