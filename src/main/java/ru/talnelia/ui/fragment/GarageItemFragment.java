/*
 * Builds the form for one garage item: a vehicle plate with its region and registration document,
 * or a single document number for the driver, inn, post and uin types. bindViews looks up the
 * widgets and builds the type tabs. In edit modes, setupFields then attaches masks, filters and
 * watchers. populate copies garageObject into either the read-only views or the edit fields and
 * sets loaded. The getters, applyType, buildDocumentMap and isValidFor read the values back, and
 * the type and mode fields decide which widgets are live. Every text change ends in onComplete,
 * which refreshes validation, notifies the static listener and marks the item dirty.
 */
package ru.talnelia.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Pattern;

import ru.gibddrus.R;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.image.ImageUtils;
import ru.talnelia.text.TextFormat;
import ru.talnelia.validation.FieldValidator;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.ui.widget.TypefaceTextView;
import ru.talnelia.ui.widget.WatchedEditText;
import ru.talnelia.utils.ViewUtils;
import ru.talnelia.typography.textinput.InputCompleteListener;
import ru.talnelia.typography.textinput.MaskedTextWatcher;

public abstract class GarageItemFragment extends BaseGarageFragment implements InputCompleteListener {

    /**
     * Handed only to the document field's MaskedTextWatcher. Every focus change is routed to
     * showHintForFocus, which only ever adds a hint when focus is gained.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(final View view, final boolean hasFocus) {
            showHintForFocus(view, hasFocus);
        }
    };

    /**
     * Attached to postNumberEdit in setupPostField. A tap shows the hint as if focus had just been
     * gained, which also covers taps on a field that already had focus.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            showHintForFocus(view, true);
        }
    };

    /**
     * One shared instance is added last to every input field, so each edit reaches onComplete
     * after that field's own mask and spacing watchers have run. Programmatic setText on a field
     * that already carries this watcher also ends up in onComplete.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            onComplete();
        }
    };

    /**
     * Focuses the post field only while getPostNumber is empty. That getter returns "" before
     * populate sets loaded or when type is not "post", so in those cases the field is always
     * focused.
     */
    private void focusPostNumber() {
        if (getPostNumber().length() == 0) {
            postNumberEdit.requestFocus();
        }
    }

    /**
     * Picks the first empty part in the order number, region, document. If all three have text,
     * focus stays where it is. getTaxiNumber joins both number parts, so a half-filled number
     * counts as non-empty and focus moves on to the region.
     */
    private void focusTaxiField() {
        EditText editText = null;
        if (getTaxiNumber().length() == 0) {
            editText = taxiNumber1Edit;
        } else if (getTaxiRegion().length() == 0) {
            editText = taxiRegionEdit;
        } else if (getTaxiDocument().length() == 0) {
            editText = documentEdit;
        }

        if (editText != null) {
            editText.requestFocus();
        }
    }
    /**
     * Item kind as a string key; the switches here handle car, moto, taxi, driver, inn, post and
     * uin. A switch on a null String throws NullPointerException, so type must be set before
     * populate, setupTabs, validation or the focus methods run. Tab selection overwrites it.
     */
    protected String type;
    // 0 shows the saved values, 2 and 3 edit them
    protected int mode;
    /**
     * The record being shown and edited. populate creates an empty one when it is null, and
     * applyType writes the widget values back into this same instance and returns it.
     */
    protected GarageObject garageObject;
    /**
     * Set only at the end of populate, for modes 0, 2 and 3. Every getter returns "" while it is
     * false.
     */
    protected boolean loaded;
    /**
     * Becomes true on any onComplete unless suppressDirty is set at that moment; nothing in this
     * class resets it.
     */
    protected boolean dirty;
    /**
     * While true, onComplete still validates and notifies the listener but leaves dirty unchanged.
     * This lets programmatic fills run without marking the item as edited.
     */
    protected boolean suppressDirty;
    protected View imageLayout;
    protected ImageView imageView;
    protected TextView noImageText;
    protected View nameViewLayout;
    protected TextView nameText;
    protected View scanButton;
    protected View previousSearchInfo;
    protected View uinHint;

    protected TextView nameTitle;
    protected EditText nameEdit;
    protected View carNumberViewLayout;
    protected TypefaceTextView carNumberText;
    protected TypefaceTextView carRegionText;
    protected View motoNumberViewLayout;
    protected TypefaceTextView motoNumber1Text;
    protected TypefaceTextView motoNumber2Text;
    protected TypefaceTextView motoRegionText;
    protected View taxiNumberViewLayout;
    protected TypefaceTextView taxiNumberText;
    protected TypefaceTextView taxiRegionText;
    protected View carNumberEditLayout;
    protected WatchedEditText carNumber1Edit;
    protected WatchedEditText carNumber2Edit;
    protected WatchedEditText carNumber3Edit;
    protected WatchedEditText carRegionEdit;
    protected View motoNumberEditLayout;
    protected WatchedEditText motoNumber1Edit;
    protected WatchedEditText motoNumber2Edit;
    protected WatchedEditText motoRegionEdit;
    protected View taxiNumberEditLayout;
    protected WatchedEditText taxiNumber1Edit;
    protected WatchedEditText taxiNumber2Edit;
    protected WatchedEditText taxiRegionEdit;
    protected TextView documentTitleView;
    protected TextView documentView;
    protected View documentEditLayout;
    protected TextView documentTitleEdit;
    protected WatchedEditText documentEdit;
    protected WatchedEditText dateEdit;
    protected WatchedEditText monthEdit;
    protected WatchedEditText yearEdit;
    protected WatchedEditText vinEdit;
    protected View postEditLayout;
    protected TextView postTitleEdit;
    protected WatchedEditText postNumberEdit;
    /**
     * Tabs are added to it only by setupTabs, and only in edit modes for vehicle types.
     */
    protected TabLayout tabLayout;
    /**
     * The EditText that showHint last gave a hint drawable. isHinted uses it to avoid adding the
     * hint twice, and clearFocusedHint uses it to know which field to strip.
     */
    private View focusedView;

    /**
     * Splits the stored plate into the three edit parts by fixed positions: one leading character,
     * the next three, then the rest. "A123BC" gives "A", "123" and "BC", and getCarNumber joins
     * them back into "A123BC". A shorter value fills only the parts its length reaches; for
     * example, "A12" sets just "A".
     */
    private void fillCarNumberFields() {
        final String savedNumber = garageObject.getCarNumber();
        final String savedRegion = garageObject.getCarRegion();
        // Clearing first ensures that parts the stored value is too short to reach do not keep
        // text from an earlier fill.
        clearCarNumber();

        if (savedNumber == null || savedNumber.length() == 0) {
            // pass (numbers are empty)
        } else {
            if (savedNumber.length() > 0) carNumber1Edit.setText(savedNumber.substring(0, 1));
            if (savedNumber.length() > 3) carNumber2Edit.setText(savedNumber.substring(1, 4));
            if (savedNumber.length() > 4) carNumber3Edit.setText(savedNumber.substring(4));
        }

        // The region is written independently of the number, even when the number is null or
        // empty.
        carRegionEdit.setText(savedRegion);
    }

    /**
     * Chooses one label resource by type and writes it to whichever of the three title views
     * exist. For post or any other type titleRes stays 0, so the titles are left untouched.
     */
    private void updateDocumentTitle() {
        int titleRes = 0;
        switch (type) {
            case "car":
            case "moto":
            case "taxi":
                titleRes = R.string.garage_item_certificate_title;
                break;
            case "driver":
                titleRes = R.string.garage_item_driver_license_title;
                break;
            case "inn":
                titleRes = R.string.garage_item_inn_title;
                break;
            case "uin":
                titleRes = R.string.garage_item_uin_title;
                break;
        }

        if (titleRes != 0) {
            if (documentTitleView != null) documentTitleView.setText(titleRes);
            if (documentTitleEdit != null) documentTitleEdit.setText(titleRes);
            if (postTitleEdit != null) postTitleEdit.setText(titleRes);
        }
    }

    /**
     * Formats the document field while typing. After a change that grows the text to length 2 or
     * 5, it appends a space: typing "12" gives "12 ", then typing "34" gives "12 34 ". With the
     * 12-character limit from setupDocumentField, that leaves room for 10 non-space characters.
     */
    private TextWatcher spacingWatcher = new TextWatcher() {
        // composing, together with documentEdit.watching, marks the watcher's own append. The
        // append fires this watcher again, and both callbacks skip their work while either flag is
        // set, so the inserted space causes no second space and no extra input-type switch.
        boolean composing = false;
        // Text length before the current change, captured in beforeTextChanged. Comparing it with
        // the new length limits spacing to growth, so deleting back down to length 2 or 5 does not
        // add the space again.
        int lastLength = 0;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!composing && !documentEdit.watching) {
                lastLength = documentEdit.getText().toString().length();
                updateInputType(lastLength);
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (!composing && !documentEdit.watching) {
                int currentLength = documentEdit.getText().toString().length();
                updateInputType(currentLength);
                // Typing from "1" to "12" goes from length 1 to 2, so a space is appended.
                // Deleting from "12 3" to "12 " goes from 4 to 3, so none is appended.
                if ((currentLength == 2 || currentLength == 5) && (lastLength < currentLength)) {
                    composing = true;
                    documentEdit.watching = true;
                    documentEdit.append(" ");
                    composing = false;
                    documentEdit.watching = false;
                }

                // The length is read again because the append may have changed it, and the
                // keyboard type must match the final text.
                int newLength = documentEdit.getText().toString().length();
                updateInputType(newLength);
            }
        }

        // In the normal build, a length of 2 to 5 gets a capitalising text keyboard with no
        // suggestions, and any other length gets the numeric one. The type is changed and the
        // keyboard re-shown only when the current type differs. In alternate mode the keyboard
        // type is never touched.
        private void updateInputType(final int length) {
            if (BuildFlags.isAlternateMode()) return;

            if (length >= 2 && length <= 5) {
                if (documentEdit.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                    documentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    ViewUtils.INSTANCE.showKeyboard(documentEdit);
                }
            } else {
                if (documentEdit.getInputType() != InputType.TYPE_CLASS_NUMBER) {
                    documentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ViewUtils.INSTANCE.showKeyboard(documentEdit);
                }
            }
        }
    };

    /**
     * The stored moto number is split into four characters and then two: "1234AB" gives "1234" and
     * "AB". The first part is set only when there are at least 4 characters and the second only
     * with at least 6, so "123" leaves both parts empty.
     */
    private void fillMotoFields() {
        final String savedNumber = garageObject.getCarNumber();
        final String savedRegion = garageObject.getCarRegion();
        clearMotoNumber();

        if (savedNumber == null || savedNumber.length() == 0) {
            // pass (numbers are empty)
        } else {
            if (savedNumber.length() > 3) motoNumber1Edit.setText(savedNumber.substring(0, 4));
            if (savedNumber.length() > 5) motoNumber2Edit.setText(savedNumber.substring(4, 6));
        }

        motoRegionEdit.setText(savedRegion);
    }

    /**
     * The stored taxi number is split into two characters and then three: "AB123" gives "AB" and
     * "123". The first part needs at least 2 characters and the second at least 5.
     */
    private void fillTaxiFields() {
        final String savedNumber = garageObject.getCarNumber();
        final String savedRegion = garageObject.getCarRegion();
        clearTaxiNumber();

        if (savedNumber == null || savedNumber.length() == 0) {
            // pass (numbers are empty)
        } else {
            if (savedNumber.length() > 1) taxiNumber1Edit.setText(savedNumber.substring(0, 2));
            if (savedNumber.length() > 4) taxiNumber2Edit.setText(savedNumber.substring(2, 5));
        }

        taxiRegionEdit.setText(savedRegion);
    }

    /**
     * Maps the view and type to an image hint. The post field with type post gets POST; the
     * document field gets STS for car, moto or taxi and PDC for driver. Every other combination
     * returns without showing anything, including a null type and the uin post field. Losing focus
     * never removes a hint here; removal goes through removeHint or clearFocusedHint.
     */
    private void showHintForFocus(final View view, final boolean hasFocus) {
        ImageHint imageHint;
        if (view == postNumberEdit && "post".equals(type)) {
            imageHint = ImageHint.POST;
        } else if (view == postNumberEdit && "uin".equals(type)) {
            return;
        } else if (view == documentEdit) {
            if (type == null) return;

            switch (type) {
                case "car":
                case "moto":
                case "taxi":
                    imageHint = ImageHint.STS;
                    break;
                case "driver":
                    imageHint = ImageHint.PDC;
                    break;
                default:
                    return;
            }
        } else {
            return;
        }

        if (hasFocus) {
            showHint(view, imageHint);
        }
    }

    /**
     * getCompoundDrawables returns the left, top, right and bottom drawables. Any one of them
     * being set counts, not only the bottom hint image.
     */
    private boolean hasHintDrawable(final EditText editText) {
        final Drawable[] drawables = editText.getCompoundDrawables();
        boolean hasDrawable = false;
        for (final Drawable drawable : drawables) {
            if (drawable != null) {
                hasDrawable = true;
                break;
            }
        }
        return hasDrawable;
    }

    /**
     * inn numbers are written exactly as stored, and every other type goes through
     * TextFormat.groupWithSpaces. A null value leaves the field empty after the clear. type must
     * be non-null here.
     */
    private void fillDocument(final String doc) {
        clearDocument();
        if (doc != null) {
            if (type.equals("inn"))
                documentEdit.setText(doc);
            else
                documentEdit.setText(TextFormat.groupWithSpaces(doc));
        }
    }

    /**
     * Picks the image source in order: a non-empty file path decoded from disk, then non-empty
     * stored bytes, then the empty case. With hideEmpty, the empty case hides the image block and,
     * outside alternate mode, the name block. Without hideEmpty it draws a placeholder and shows
     * the "no image" text.
     */
    private void updateImage(final boolean hideEmpty) {
        final byte[] imageBytes = garageObject.getImage();
        final String imagePath = garageObject.getImagePath();

        if (!TextUtils.isEmpty(imagePath)) {
            // The file path wins even when image bytes are also stored.
            ImageUtils.setRounded(imageView, BitmapFactory.decodeFile(imagePath), R.dimen.round_image_corner_radius);
            noImageText.setVisibility(View.GONE);
        } else if (imageBytes == null || imageBytes.length <= 0) {
            if (hideEmpty) {
                imageView.setVisibility(View.GONE);
                noImageText.setVisibility(View.GONE);
                if (imageLayout != null) {
                    imageLayout.setVisibility(View.GONE);
                }

                if (nameViewLayout != null && !BuildFlags.isAlternateMode()) {
                    nameViewLayout.setVisibility(View.GONE);
                }
            } else {
                // Types that GarageHelper.isCarType accepts get the car placeholder; all others
                // get the driver one.
                ImageUtils.setRounded(imageView, GarageHelper.isCarType(garageObject.getType()) ? R.drawable.car_no_foto : R.drawable.driver_no_foto, R.dimen.round_image_corner_radius);
                imageView.setVisibility(View.VISIBLE);
                noImageText.setVisibility(View.VISIBLE);
                if (imageLayout != null) {
                    imageLayout.setVisibility(View.VISIBLE);
                }

                if (nameViewLayout != null) {
                    nameViewLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            ImageUtils.setRounded(imageView, bitmap, R.dimen.round_image_corner_radius);
            noImageText.setVisibility(View.GONE);
        }
    }

    /**
     * Copies garageObject into the widgets for the current mode, then marks the form loaded. Modes
     * 0 and 3 hide an empty image, while mode 2 shows a placeholder. In mode 3 a newly created
     * object only lays out the fields, and an existing object fills the edit fields like mode 2
     * but leaves the name field alone. Any other mode returns before loaded is set.
     */
    protected void populate() {
        boolean initializedByLoad = false;

        final boolean hideEmptyImage;

        if (mode == 0 || mode == 3) {
            hideEmptyImage = true;
        } else {
            hideEmptyImage = false;
        }

        // A freshly created GarageObject replaces the fragment's type with its own default. When
        // an object is already present, the fragment's type is kept even if it differs from the
        // object's type.
        if (garageObject == null) {
            garageObject = new GarageObject();
            type = garageObject.getType();
        } else if (mode == 3) {
            initializedByLoad = true;
        }

        updateImage(hideEmptyImage);
        updateDocumentTitle();

        if (mode == 3 && !initializedByLoad) {
            showFieldsForType(type);

        } else if (mode == 0) {
            // View mode shows exactly one plate layout for vehicle types and hides all three for
            // driver and inn. post and uin match no case and leave the layouts as they were.
            switch (type) {
                case "car":
                    carNumberViewLayout.setVisibility(View.VISIBLE);
                    motoNumberViewLayout.setVisibility(View.GONE);
                    taxiNumberViewLayout.setVisibility(View.GONE);
                    carNumberText.setText(garageObject.getCarNumber());
                    carRegionText.setText(garageObject.getCarRegion());
                    break;
                case "moto":
                    carNumberViewLayout.setVisibility(View.GONE);
                    motoNumberViewLayout.setVisibility(View.VISIBLE);
                    taxiNumberViewLayout.setVisibility(View.GONE);
                    // The moto number is shown in two parts split by TextFormat.splitIntoDigitRuns,
                    // and the code reads exactly two elements from the result.
                    String[] splitDigits = TextFormat.splitIntoDigitRuns(garageObject.getCarNumber());
                    motoNumber1Text.setText(splitDigits[0]);
                    motoNumber2Text.setText(splitDigits[1]);
                    motoRegionText.setText(garageObject.getCarRegion());
                    break;
                case "taxi":
                    carNumberViewLayout.setVisibility(View.GONE);
                    motoNumberViewLayout.setVisibility(View.GONE);
                    taxiNumberViewLayout.setVisibility(View.VISIBLE);
                    taxiNumberText.setText(garageObject.getCarNumber());
                    taxiRegionText.setText(garageObject.getCarRegion());
                    break;
                case "driver":
                case "inn":
                    carNumberViewLayout.setVisibility(View.GONE);
                    motoNumberViewLayout.setVisibility(View.GONE);
                    taxiNumberViewLayout.setVisibility(View.GONE);
                    break;
            }

            nameText.setText(garageObject.getCarName());

            // This choice uses garageObject.getType(), not the fragment's type field. Car types
            // read the car document, driver and inn read the driver document, and anything else
            // leaves documentView with no text.
            String document = null;
            if (GarageHelper.isCarType(garageObject.getType())) {
                document = garageObject.getCarDocument();
            } else if ("driver".equals(garageObject.getType()) ||
                    "inn".equals(garageObject.getType())) {
                document = garageObject.getDriverDocument();
            }
            documentView.setText(document);

        } else if (mode == 2 || initializedByLoad) {
            // The edit branch covers mode 2 and mode 3 with an existing object. post and uin get
            // their layout from showFieldsForType, but no stored value is filled into them.
            showFieldsForType(type);

            if (!initializedByLoad) {
                nameEdit.setText(garageObject.getCarName());
            }

            switch (type) {
                case "car":
                    fillCarNumberFields();
                    fillDocument(garageObject.getCarDocument());
                    break;
                case "moto":
                    fillMotoFields();
                    fillDocument(garageObject.getCarDocument());
                    break;
                case "taxi":
                    fillTaxiFields();
                    fillDocument(garageObject.getCarDocument());
                    break;
                case "driver":
                case "inn":
                    fillDocument(garageObject.getDriverDocument());
                    break;
            }
        } else {
            return;
        }
        // Reached only from the three handled branches, so the getters stay empty for any other
        // mode.
        loaded = true;
    }

    private void clearCarNumber() {
        carNumber1Edit.setText("");
        carNumber2Edit.setText("");
        carNumber3Edit.setText("");
    }

    private void clearCarRegion() {
        carRegionEdit.setText("");
    }

    private void clearDocument() {
        documentEdit.setText("");
    }

    private void clearMotoNumber() {
        motoNumber1Edit.setText("");
        motoNumber2Edit.setText("");
    }

    private void clearMotoRegion() {
        motoRegionEdit.setText("");
    }

    private void clearTaxiNumber() {
        taxiNumber1Edit.setText("");
        taxiNumber2Edit.setText("");
    }

    private void clearTaxiRegion() {
        taxiRegionEdit.setText("");
    }

    /**
     * Reads the document through WatchedEditText.getTextWithoutSpaces, and returns "" when the
     * field is absent from the layout.
     */
    private String getDocumentText() {
        if (documentEdit != null) {
            return documentEdit.getTextWithoutSpaces();
        }
        return "";
    }

    /**
     * The pattern shared by the document, number and region getters: "" unless loaded is set and
     * the fragment's type matches. Mode 0 reads the read-only view's text, and edit modes read the
     * edit field. A missing view in mode 0 also yields "".
     */
    protected String getCarDocument() {
        if (loaded && "car".equals(type)) {
            if (mode == 0) {
                return documentView != null ? documentView.getText().toString() : "";
            } else {
                return getDocumentText();
            }
        }
        return "";
    }

    /**
     * In edit modes the three parts are joined with no separator, so "A", "123" and "BC" become
     * "A123BC", the same layout fillCarNumberFields splits.
     */
    protected String getCarNumber() {
        if (loaded && "car".equals(type)) {
            if (mode == 0) {
                return carNumberText != null ? carNumberText.getText().toString() : "";
            } else {
                return String.format("%s%s%s",
                        carNumber1Edit.getTextWithoutSpaces(),
                        carNumber2Edit.getTextWithoutSpaces(),
                        carNumber3Edit.getTextWithoutSpaces());
            }
        }
        return "";
    }

    /**
     * Follows the same rules, but in edit modes carRegionEdit is read without a null check.
     */
    public String getCarRegion() {
        if (loaded && "car".equals(type)) {
            if (mode == 0) {
                return carRegionText != null ? carRegionText.getText().toString() : "";
            } else {
                return carRegionEdit.getTextWithoutSpaces();
            }
        }
        return "";
    }

    protected String getDriverDocument() {
        if (loaded && "driver".equals(type)) {
            if (mode == 0) {
                return documentView != null ? documentView.getText().toString() : "";
            } else {
                return getDocumentText();
            }
        }
        return "";
    }

    protected String getInnDocument() {
        if (loaded && "inn".equals(type)) {
            if (mode == 0) {
                return documentView != null ? documentView.getText().toString() : "";
            } else {
                return getDocumentText();
            }
        }
        return "";
    }

    protected String getMotoDocument() {
        if (loaded && "moto".equals(type)) {
            if (mode == 0) {
                return documentView != null ? documentView.getText().toString() : "";
            } else {
                return getDocumentText();
            }
        }
        return "";
    }

    /**
     * Mode 0 joins the two display parts that populate produced with splitIntoDigitRuns; only
     * motoNumber1Text is null-checked. Edit modes join the four-character and two-character parts,
     * so "1234" and "AB" become "1234AB".
     */
    protected String getMotoNumber() {
        if (loaded && "moto".equals(type)) {
            if (mode == 0) {
                return motoNumber1Text != null ? String.format("%s%s",
                        motoNumber1Text.getText().toString(),
                        motoNumber2Text.getText().toString()) : "";
            } else {
                return String.format("%s%s",
                        motoNumber1Edit.getTextWithoutSpaces(),
                        motoNumber2Edit.getTextWithoutSpaces());
            }
        }
        return "";
    }

    public String getMotoRegion() {
        if (loaded && "moto".equals(type)) {
            if (mode == 0) {
                return motoRegionText != null ? motoRegionText.getText().toString() : "";
            } else {
                return motoRegionEdit.getTextWithoutSpaces();
            }
        }
        return "";
    }

    /**
     * Unlike the other getters it ignores mode and always reads the edit field once loaded and
     * typed "post".
     */
    protected String getPostNumber() {
        if (loaded && "post".equals(type)) {
            return postNumberEdit.getTextWithoutSpaces();
        }
        return "";
    }

    /**
     * Builds the map for the fragment's current type, so the returned values match what the
     * visible fields hold.
     */
    public HashMap<String, Object> getDocumentMap() {
        return buildDocumentMap(type);
    }

    protected String getTaxiDocument() {
        if (loaded && "taxi".equals(type)) {
            if (mode == 0) {
                return documentView != null ? documentView.getText().toString() : "";
            } else {
                return getDocumentText();
            }
        }
        return "";
    }

    /**
     * Edit modes join the two-letter and three-digit parts: "AB" plus "123" gives "AB123", the
     * layout fillTaxiFields splits.
     */
    protected String getTaxiNumber() {
        if (loaded && "taxi".equals(type)) {
            if (mode == 0) {
                return taxiNumberText != null ? taxiNumberText.getText().toString() : "";
            } else {
                return String.format("%s%s",
                        taxiNumber1Edit.getTextWithoutSpaces(),
                        taxiNumber2Edit.getTextWithoutSpaces());
            }
        }
        return "";
    }

    public String getTaxiRegion() {
        if (loaded && "taxi".equals(type)) {
            if (mode == 0) {
                return taxiRegionText != null ? taxiRegionText.getText().toString() : "";
            } else {
                return taxiRegionEdit.getTextWithoutSpaces();
            }
        }
        return "";
    }

    /**
     * uin values live in the same postNumberEdit field as post numbers; only the type check
     * decides which of the two getters returns the text.
     */
    protected String getUinNumber() {
        if (loaded && "uin".equals(type)) {
            return postNumberEdit != null ? postNumberEdit.getTextWithoutSpaces() : "";
        }
        return "";
    }

    /**
     * Adds the hint image under an EditText only while the fragment is visible to the user and the
     * field is not already hinted. A field without any compound drawable that has not been laid
     * out yet has the call re-posted to its message queue until it has a width. focusedView is
     * updated even when a drawable was already present.
     */
    protected void showHint(final View view, ImageHint imageHint) {
        if (view instanceof EditText && !isHinted(view) && getUserVisibleHint()) {
            final EditText editText = (EditText) view;
            boolean hasDrawable = hasHintDrawable(editText);
            if (!hasDrawable) {
                // the drawable is stretched to the field width, so wait for layout
                if (view.getWidth() <= 0) {
                    view.post(() -> showHint(view, imageHint));
                    return;
                }

                Drawable hintDrawable = ViewUtils.INSTANCE.getDrawableCompat(getContext(), getResources(), imageHint.iconRes);
                // Bounds use the field's full current width and the drawable's minimum height, so
                // the image spans the field whatever its own intrinsic width.
                hintDrawable.setBounds(0, 0, view.getWidth(), hintDrawable.getMinimumHeight());
                editText.setCompoundDrawables(null, null, null, hintDrawable);
                hasDrawable = hasHintDrawable(editText);
            }
            focusedView = view;
        }
    }

    /**
     * Strips the last hinted field's compound drawables and forgets it. With no hinted field,
     * removeHint receives null and does nothing.
     */
    public void clearFocusedHint() {
        removeHint(focusedView);
        focusedView = null;
    }

    /**
     * The plate's four inputs form a chain: one letter, three digits, two letters and a region of
     * up to three digits. The letter parts pass through toLatinFilter. Each MaskedTextWatcher gets
     * the neighbouring fields (null before the first and after the region), its pattern, its hint
     * and this fragment as completion listener. textWatcher is added after the mask, and TextView
     * calls watchers in the order they were added.
     */
    protected void setupCarNumberFields() {
        final Pattern carNumberFirstPattern = FieldValidator.letterPattern;
        carNumber1Edit.disableSuggestions();
        carNumber1Edit.setMaxLength(1);
        carNumber1Edit.setFilters(new InputFilter[]{FieldValidator.toLatinFilter});
        carNumber1Edit.addTextChangedListener(new MaskedTextWatcher(carNumber1Edit, null, carNumber2Edit,
                carNumberFirstPattern, new String[]{getString(R.string.et_car_number_hint1)}, this));
        carNumber1Edit.addTextChangedListener(textWatcher);

        carNumber2Edit.disableSuggestions();
        carNumber2Edit.setMaxLength(3);
        carNumber2Edit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        final Pattern threeDigitsPattern = FieldValidator.threeDigitsPattern;
        carNumber2Edit.addTextChangedListener(new MaskedTextWatcher(carNumber2Edit, carNumber1Edit, carNumber3Edit,
                threeDigitsPattern, new String[]{getString(R.string.et_car_number_hint2)}, this));
        carNumber2Edit.addTextChangedListener(textWatcher);

        final Pattern letterPairsPattern = FieldValidator.letterPairPattern;
        carNumber3Edit.disableSuggestions();
        carNumber3Edit.setMaxLength(2);
        carNumber3Edit.setFilters(new InputFilter[]{FieldValidator.toLatinFilter});
        carNumber3Edit.addTextChangedListener(new MaskedTextWatcher(carNumber3Edit, carNumber2Edit, carRegionEdit,
                letterPairsPattern, new String[]{getString(R.string.et_car_number_hint3)}, this));
        carNumber3Edit.addTextChangedListener(textWatcher);

        final Pattern regionNumberPattern = FieldValidator.twoOrThreeDigitsPattern;
        carRegionEdit.disableSuggestions();
        carRegionEdit.setMaxLength(3);
        carRegionEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        carRegionEdit.setFilters(new InputFilter[]{FieldValidator.threeDigitsFilter});
        carRegionEdit.addTextChangedListener(new MaskedTextWatcher(carRegionEdit, carNumber3Edit, null,
                regionNumberPattern, new String[]{getString(R.string.et_region_hint)}, this));
        carRegionEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Writes the name (when the field exists) and the values for the given type into garageObject,
     * then returns it. The getters check the fragment's type field, not this parameter. So
     * applyType("moto") while the form is "car" stores an empty number, region and document. post
     * and uin update only the type and the name.
     */
    public GarageObject applyType(final String type) {
        garageObject.setType(type);

        if (nameEdit != null) {
            garageObject.setCarName(nameEdit.getText().toString());
        }

        switch (type) {
            case "car":
                garageObject.setCarNumber(getCarNumber());
                garageObject.setCarRegion(getCarRegion());
                garageObject.setCarDocument(getCarDocument());
                break;
            case "moto":
                garageObject.setCarNumber(getMotoNumber());
                garageObject.setCarRegion(getMotoRegion());
                garageObject.setCarDocument(getMotoDocument());
                break;
            case "taxi":
                garageObject.setCarNumber(getTaxiNumber());
                garageObject.setCarRegion(getTaxiRegion());
                garageObject.setCarDocument(getTaxiDocument());
                break;
            case "driver":
                garageObject.setDriverDocument(getDriverDocument());
                break;
            case "inn":
                garageObject.setDriverDocument(getInnDocument());
                break;
        }
        return garageObject;
    }

    /**
     * Clears all four compound drawables of an EditText, not just the bottom hint image; null and
     * non-EditText views are ignored.
     */
    public void removeHint(final View view) {
        if (view != null && view instanceof EditText) {
            final EditText editText = (EditText) view;
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * The day (2 digits, dayFilter), month (2 digits, monthFilter) and year (4 digits, yearFilter)
     * fields are chained in that order. Each gets its own mask watcher, followed by textWatcher.
     */
    protected void setupDateFields() {
        dateEdit.disableSuggestions();
        dateEdit.setMaxLength(2);
        dateEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        dateEdit.setFilters(new InputFilter[]{FieldValidator.dayFilter});
        dateEdit.addTextChangedListener(new MaskedTextWatcher(dateEdit, null, monthEdit,
                FieldValidator.twoDigitsPattern, new String[]{getString(R.string.date_hint)}, this));
        dateEdit.addTextChangedListener(textWatcher);

        monthEdit.disableSuggestions();
        monthEdit.setMaxLength(2);
        monthEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        monthEdit.setFilters(new InputFilter[]{FieldValidator.monthFilter});
        monthEdit.addTextChangedListener(new MaskedTextWatcher(monthEdit, dateEdit, yearEdit,
                FieldValidator.twoDigitsPatternAlt, new String[]{getString(R.string.month_hint)}, this));
        monthEdit.addTextChangedListener(textWatcher);

        yearEdit.disableSuggestions();
        yearEdit.setMaxLength(4);
        yearEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        yearEdit.setFilters(new InputFilter[]{FieldValidator.yearFilter});
        yearEdit.addTextChangedListener(new MaskedTextWatcher(yearEdit, monthEdit, null,
                FieldValidator.fourDigitsPatternAlt, new String[]{getString(R.string.year_hint)}, this));
        yearEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Always holds "type". It also holds num, reg and sts for car, moto and taxi; vu for driver;
     * and inn, post or uin for those types. Values come from the getters, so they are "" unless
     * the form is loaded and the argument equals the fragment's type field. An unrecognised type
     * yields a map with only "type".
     */
    public HashMap<String, Object> buildDocumentMap(final String type) {
        final HashMap<String, Object> documentMap = new HashMap<>();
        documentMap.put("type", type);
        switch (type) {
            case "car":
                documentMap.put("num", getCarNumber());
                documentMap.put("reg", getCarRegion());
                documentMap.put("sts", getCarDocument());
                break;
            case "driver":
                documentMap.put("vu", getDriverDocument());
                break;
            case "inn":
                documentMap.put("inn", getInnDocument());
                break;
            case "moto":
                documentMap.put("num", getMotoNumber());
                documentMap.put("reg", getMotoRegion());
                documentMap.put("sts", getMotoDocument());
                break;
            case "post":
                documentMap.put("post", getPostNumber());
                break;
            case "taxi":
                documentMap.put("num", getTaxiNumber());
                documentMap.put("reg", getTaxiRegion());
                documentMap.put("sts", getTaxiDocument());
                break;
            case "uin":
                documentMap.put("uin", getUinNumber());
                break;
        }
        return documentMap;
    }

    /**
     * Looks up every widget under rootView and applies the shared EditText setup with one of three
     * resource colours: name, plate or document. findViewById returns null for ids absent from the
     * layout, which is why several methods null-check layouts and titles. The call ends by
     * building the tabs, and setupTabs reads mode and type, so both must be set first.
     */
    protected void bindViews(final View rootView) {
        final int EDIT_NAME = ViewUtils.INSTANCE.getResourceColor(getResources(), R.color.et_name_text_color);
        final int EDIT_CAR_NUMBER = ViewUtils.INSTANCE.getResourceColor(getResources(), R.color.et_car_number_text_color);
        final int EDIT_DOCUMENT = ViewUtils.INSTANCE.getResourceColor(getResources(), R.color.et_document_text_color);

        // view
        imageLayout = rootView.findViewById(R.id.inner_garage_item_image_view_layout);
        imageView = (ImageView) rootView.findViewById(R.id.iv_image);
        noImageText = (TextView) rootView.findViewById(R.id.tv_no_image);
        nameViewLayout = rootView.findViewById(R.id.inner_garage_item_name_view_layout);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);

        // edit
        rootView.findViewById(R.id.inner_garage_item_name_edit_layout);
        nameTitle = (TextView) rootView.findViewById(R.id.tv_name_title);
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        ViewUtils.INSTANCE.noOpEditTextSetup(nameEdit, EDIT_NAME);

        // object
        // view
        carNumberViewLayout = rootView.findViewById(R.id.inner_car_number_view_layout);
        carNumberText = (TypefaceTextView) rootView.findViewById(R.id.car_number);
        carRegionText = (TypefaceTextView) rootView.findViewById(R.id.car_region);
        motoNumberViewLayout = rootView.findViewById(R.id.inner_moto_number_view_layout);
        motoNumber1Text = (TypefaceTextView) rootView.findViewById(R.id.moto_number1);
        motoNumber2Text = (TypefaceTextView) rootView.findViewById(R.id.moto_number2);
        motoRegionText = (TypefaceTextView) rootView.findViewById(R.id.moto_region);
        taxiNumberViewLayout = rootView.findViewById(R.id.inner_taxi_number_view_layout);
        taxiNumberText = (TypefaceTextView) rootView.findViewById(R.id.taxi_number);
        taxiRegionText = (TypefaceTextView) rootView.findViewById(R.id.taxi_region);

        // edit

        //      car
        carNumberEditLayout = rootView.findViewById(R.id.inner_car_number_edit_layout);
        carNumber1Edit = (WatchedEditText) rootView.findViewById(R.id.et_car_number1);
        ViewUtils.INSTANCE.noOpEditTextSetup(carNumber1Edit, EDIT_CAR_NUMBER);
        carNumber2Edit = (WatchedEditText) rootView.findViewById(R.id.et_car_number2);
        ViewUtils.INSTANCE.noOpEditTextSetup(carNumber2Edit, EDIT_CAR_NUMBER);
        carNumber3Edit = (WatchedEditText) rootView.findViewById(R.id.et_car_number3);
        ViewUtils.INSTANCE.noOpEditTextSetup(carNumber3Edit, EDIT_CAR_NUMBER);
        carRegionEdit = (WatchedEditText) rootView.findViewById(R.id.et_car_number_region);
        ViewUtils.INSTANCE.noOpEditTextSetup(carRegionEdit, EDIT_CAR_NUMBER);

        //      moto
        motoNumberEditLayout = rootView.findViewById(R.id.inner_moto_number_edit_layout);
        motoNumber1Edit = (WatchedEditText) rootView.findViewById(R.id.et_moto_number1);
        ViewUtils.INSTANCE.noOpEditTextSetup(motoNumber1Edit, EDIT_CAR_NUMBER);
        motoNumber2Edit = (WatchedEditText) rootView.findViewById(R.id.et_moto_number2);
        ViewUtils.INSTANCE.noOpEditTextSetup(motoNumber2Edit, EDIT_CAR_NUMBER);
        motoRegionEdit = (WatchedEditText) rootView.findViewById(R.id.et_moto_number_region);
        ViewUtils.INSTANCE.noOpEditTextSetup(motoRegionEdit, EDIT_CAR_NUMBER);

        //      taxi
        taxiNumberEditLayout = rootView.findViewById(R.id.inner_taxi_number_edit_layout);
        taxiNumber1Edit = (WatchedEditText) rootView.findViewById(R.id.et_taxi_number1);
        ViewUtils.INSTANCE.noOpEditTextSetup(taxiNumber1Edit, EDIT_CAR_NUMBER);
        taxiNumber2Edit = (WatchedEditText) rootView.findViewById(R.id.et_taxi_number2);
        ViewUtils.INSTANCE.noOpEditTextSetup(taxiNumber2Edit, EDIT_CAR_NUMBER);
        taxiRegionEdit = (WatchedEditText) rootView.findViewById(R.id.et_taxi_number_region);
        ViewUtils.INSTANCE.noOpEditTextSetup(taxiRegionEdit, EDIT_CAR_NUMBER);

        //      document
        documentEditLayout = rootView.findViewById(R.id.inner_document_edit_layout);
        documentTitleEdit = (TextView) rootView.findViewById(R.id.tv_document_title_edit);
        documentEdit = (WatchedEditText) rootView.findViewById(R.id.et_document);
        ViewUtils.INSTANCE.noOpEditTextSetup(documentEdit, EDIT_DOCUMENT);
        dateEdit = (WatchedEditText) rootView.findViewById(R.id.et_date);
        ViewUtils.INSTANCE.noOpEditTextSetup(dateEdit, EDIT_DOCUMENT);
        monthEdit = (WatchedEditText) rootView.findViewById(R.id.et_month);
        ViewUtils.INSTANCE.noOpEditTextSetup(monthEdit, EDIT_DOCUMENT);
        yearEdit = (WatchedEditText) rootView.findViewById(R.id.et_year);
        ViewUtils.INSTANCE.noOpEditTextSetup(yearEdit, EDIT_DOCUMENT);

        // view
        rootView.findViewById(R.id.inner_document_view_layout);
        documentTitleView = (TextView) rootView.findViewById(R.id.tv_document_title_view);
        documentView = (TextView) rootView.findViewById(R.id.tv_document);

        //      post
        postEditLayout = rootView.findViewById(R.id.inner_post_edit_layout);
        postTitleEdit = (TextView) rootView.findViewById(R.id.tv_document_title_edit_post);
        postNumberEdit = (WatchedEditText) rootView.findViewById(R.id.et_post_number);
        ViewUtils.INSTANCE.noOpEditTextSetup(postNumberEdit, EDIT_DOCUMENT);

        //      scan
        scanButton = rootView.findViewById(R.id.scan_document);

        previousSearchInfo = rootView.findViewById(R.id.previous_search_result_info);

        uinHint = rootView.findViewById(R.id.fucked_hint_for_uin);

        //      vin
        vinEdit = (WatchedEditText) rootView.findViewById(R.id.et_vin);
        ViewUtils.INSTANCE.noOpEditTextSetup(vinEdit, EDIT_DOCUMENT);

        //      tabs
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // Tabs are built last, after tabLayout and every field that showFieldsForType may touch on
        // the first tab selection have been looked up.
        setupTabs();
    }

    /**
     * Normal builds allow 12 characters, the 10 typed ones plus the two spaces from
     * spacingWatcher, and use the two certificate hints. Alternate mode allows 20 and picks the
     * account-number pattern and hint for uin and the tax-id ones otherwise. type is read only in
     * alternate mode.
     */
    protected void setupDocumentField() {
        if (documentEdit != null) {
            int maxLength = 12;
            if (BuildFlags.isAlternateMode()) maxLength = 20;

            Pattern documentPattern = FieldValidator.fullNumberWithSpacesPattern;
            if (BuildFlags.isAlternateMode()) {
                if (type.equals("uin")) {
                    documentPattern = FieldValidator.accountNumberPattern;
                } else {
                    documentPattern = FieldValidator.taxIdPattern;
                }
            }

            String[] documentHint;

            if (BuildFlags.isAlternateMode()) {
                if (type.equals("uin")) {
                    documentHint = new String[]{getString(R.string.et_uin_hint_formatted)};
                } else {
                    documentHint = new String[]{getString(R.string.et_inn_hint_formatted)};
                }
            } else {
                documentHint = new String[]{
                        getString(R.string.et_certificate_hint_formatted),
                        getString(R.string.et_certificate_hint_formatted2)};
            }

            // Only the first hint becomes the field hint; the whole array goes to the mask
            // watcher.
            documentEdit.setHint(documentHint[0]);
            documentEdit.disableSuggestions();
            documentEdit.setMaxLength(maxLength);
            // setFilters replaces any earlier filters, so the Cyrillic conversion and the length
            // filter are the field's only filters.
            documentEdit.setFilters(new InputFilter[]{FieldValidator.toCyrillicFilter,
                    new InputFilter.LengthFilter(maxLength)});

            final MaskedTextWatcher maskedTextWatcher = new MaskedTextWatcher(
                    documentEdit, null, null,
                    documentPattern, documentHint, GarageItemFragment.this, focusListener);
            // The watchers run in order: mask, then spacing, then textWatcher. The field starts
            // with the numeric keyboard that spacingWatcher later switches away from.
            documentEdit.addTextChangedListener(maskedTextWatcher);
            documentEdit.addTextChangedListener(spacingWatcher);
            documentEdit.addTextChangedListener(textWatcher);
            documentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Shows the edit layouts for one type, hides the rest, sets the name title and focuses the
     * first input. post keeps whatever name title was set before. An unrecognised type matches no
     * case and changes nothing, not even focus.
     */
    protected void showFieldsForType(final String type) {
        EditText focusedEdit = null;
        switch (type) {
            case "car":
                carNumberEditLayout.setVisibility(View.VISIBLE);
                motoNumberEditLayout.setVisibility(View.GONE);
                taxiNumberEditLayout.setVisibility(View.GONE);
                documentEditLayout.setVisibility(View.VISIBLE);
                postEditLayout.setVisibility(View.GONE);
                if (nameTitle != null) {
                    nameTitle.setText(R.string.garage_item_car_name_title);
                }
                focusedEdit = carNumber1Edit;
                break;
            case "moto":
                carNumberEditLayout.setVisibility(View.GONE);
                motoNumberEditLayout.setVisibility(View.VISIBLE);
                taxiNumberEditLayout.setVisibility(View.GONE);
                documentEditLayout.setVisibility(View.VISIBLE);
                postEditLayout.setVisibility(View.GONE);
                if (nameTitle != null) {
                    nameTitle.setText(R.string.garage_item_moto_name_title);
                }
                focusedEdit = motoNumber1Edit;
                break;
            case "taxi":
                carNumberEditLayout.setVisibility(View.GONE);
                motoNumberEditLayout.setVisibility(View.GONE);
                taxiNumberEditLayout.setVisibility(View.VISIBLE);
                documentEditLayout.setVisibility(View.VISIBLE);
                postEditLayout.setVisibility(View.GONE);
                if (nameTitle != null) {
                    nameTitle.setText(R.string.garage_item_taxi_name_title);
                }
                focusedEdit = taxiNumber1Edit;
                break;
            case "driver":
                carNumberEditLayout.setVisibility(View.GONE);
                motoNumberEditLayout.setVisibility(View.GONE);
                taxiNumberEditLayout.setVisibility(View.GONE);
                documentEditLayout.setVisibility(View.VISIBLE);
                postEditLayout.setVisibility(View.GONE);
                if (nameTitle != null) {
                    nameTitle.setText(R.string.garage_item_driver_name_title);
                }
                focusedEdit = documentEdit;
                break;
            case "inn":
                carNumberEditLayout.setVisibility(View.GONE);
                motoNumberEditLayout.setVisibility(View.GONE);
                taxiNumberEditLayout.setVisibility(View.GONE);
                documentEditLayout.setVisibility(View.VISIBLE);
                postEditLayout.setVisibility(View.GONE);
                if (nameTitle != null) {
                    nameTitle.setText(R.string.garage_item_payer_name_title);
                }
                focusedEdit = documentEdit;
                break;
            case "post":
                carNumberEditLayout.setVisibility(View.GONE);
                motoNumberEditLayout.setVisibility(View.GONE);
                taxiNumberEditLayout.setVisibility(View.GONE);
                documentEditLayout.setVisibility(View.GONE);
                postEditLayout.setVisibility(View.VISIBLE);
                focusedEdit = postNumberEdit;
                break;
            case "uin":
                carNumberEditLayout.setVisibility(View.GONE);
                motoNumberEditLayout.setVisibility(View.GONE);
                taxiNumberEditLayout.setVisibility(View.GONE);
                documentEditLayout.setVisibility(View.GONE);
                postEditLayout.setVisibility(View.VISIBLE);

                // uin requests focus itself because its case returns before the shared focus step
                // at the end.
                postNumberEdit.requestFocus();

                tabLayout.setVisibility(View.GONE);
                scanButton.setVisibility(View.GONE);

                uinHint.setVisibility(View.VISIBLE);

                // getArguments() must contain the fragment arguments here; the flag decides whether the
                // previous-search note replaces the name.
                if (getArguments().getBoolean("fucked_info")) {
                    previousSearchInfo.setVisibility(View.VISIBLE);
                    if (nameText != null) {
                        nameText.setVisibility(View.GONE);
                    }
                } else {
                    previousSearchInfo.setVisibility(View.GONE);
                }

                return;
        }
        if (focusedEdit != null) focusedEdit.requestFocus();
    }

    /**
     * The cast cannot fail once the first two checks pass, because showHint stores only EditText
     * views in focusedView. If something else removed the drawable, the result is false, so
     * showHint adds the hint again.
     */
    public boolean isHinted(final View view) {
        return focusedView != null
                && focusedView == view && hasHintDrawable((EditText) view);
    }
    
    /**
     * Subclass hook; setupFields wires it to the image click only in mode 2.
     */
    protected abstract void onImageClicked(View view);

    /**
     * Subclass hook, run first in every onComplete.
     */
    protected abstract void refreshValidation();
    
    /**
     * In edit modes 2 and 3 every input group is configured regardless of type, so each is ready
     * when showFieldsForType or a tab switch reveals it. The scan button is wired here as well.
     * setupNameField runs last, so its focus request comes after the others.
     */
    protected void setupFields() {
        if (mode == 2 || mode == 3) {
            // document
            setupDocumentField();
            // car number
            setupCarNumberFields();
            // moto number field
            setupMotoFields();
            // taxi number field
            setupTaxiFields();
            // post number field
            setupPostField();
            // name field
            setupNameField();
            // scan button
            scanButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // The scan is limited to QR codes, uses camera 0, beeps, and times out after
                    // 60000 ms (one minute); the scanner is launched with the hosting activity.
                    final IntentIntegrator integrator = new IntentIntegrator(getActivity());
                    final Collection<String> formats = new LinkedList<String>();
                    formats.add("QR_CODE");
                    integrator.setDesiredBarcodeFormats(formats);
                    integrator.setPrompt(getString(R.string.scan_barcode_caption));
                    integrator.setCameraId(0);
                    integrator.setBeepEnabled(true);
                    integrator.setTimeout(60000L);
                    integrator.initiateScan();
                }
            });
        }

        // Image clicks are handled only in mode 2, not in mode 3.
        if (mode == 2) {
            if (imageView != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        onImageClicked(view);
                    }
                });
            }
        }
    }

    /**
     * The moto plate chain runs four digits, then two letters through toLatinFilter, then the
     * region. Each field gets its mask watcher first and textWatcher after it.
     */
    protected void setupMotoFields() {
        final Pattern licencePlate1Pattern = FieldValidator.fourDigitsPattern;
        motoNumber1Edit.disableSuggestions();
        motoNumber1Edit.setMaxLength(4);
        motoNumber1Edit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        motoNumber1Edit.addTextChangedListener(new MaskedTextWatcher(motoNumber1Edit, null, motoNumber2Edit,
                licencePlate1Pattern, new String[]{getString(R.string.et_moto_number_hint1)}, this));
        motoNumber1Edit.addTextChangedListener(textWatcher);

        final Pattern licencePlate2Pattern = FieldValidator.letterPairOnlyPattern;
        motoNumber2Edit.disableSuggestions();
        motoNumber2Edit.setMaxLength(2);
        motoNumber2Edit.setFilters(new InputFilter[]{FieldValidator.toLatinFilter});
        motoNumber2Edit.addTextChangedListener(new MaskedTextWatcher(motoNumber2Edit, motoNumber1Edit, motoRegionEdit,
                licencePlate2Pattern, new String[]{getString(R.string.et_moto_number_hint2)}, this));
        motoNumber2Edit.addTextChangedListener(textWatcher);

        final Pattern regionNumberPattern = FieldValidator.twoOrThreeDigitsPattern;
        motoRegionEdit.disableSuggestions();
        motoRegionEdit.setMaxLength(2);
        motoRegionEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        motoRegionEdit.setFilters(new InputFilter[]{FieldValidator.threeDigitsFilter});
        motoRegionEdit.addTextChangedListener(new MaskedTextWatcher(motoRegionEdit, motoNumber2Edit, null,
                regionNumberPattern, new String[]{getString(R.string.et_moto_region_hint)}, this));
        motoRegionEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Name edits also reach onComplete; the focus request puts the cursor in the name field when
     * it exists.
     */
    protected void setupNameField() {
        if (nameEdit != null) {
            nameEdit.addTextChangedListener(textWatcher);
            nameEdit.requestFocus();
        }
    }

    /**
     * For uin the field takes up to 25 digits on a numeric keyboard, and setFilters leaves only
     * the length filter. For other types the filters and input type are left as they are. Every
     * type gets suggestions off, textWatcher and the hint click listener.
     */
    protected void setupPostField() {
        if (type.equals("uin")) {
            postNumberEdit.setMaxLength(25);
            postNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
            postNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            postNumberEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        }
        postNumberEdit.disableSuggestions();
        postNumberEdit.addTextChangedListener(textWatcher);
        postNumberEdit.setOnClickListener(clickListener);
    }

    /**
     * Runs only in edit modes. Single-document types hide the tabs. Vehicle types get car, moto
     * and taxi tabs tagged with the matching type strings. TabLayout selects the first added tab
     * automatically, before the listener exists, so for "car" nothing fires. For "moto" the loop
     * selects index 1, which runs onTabSelected and showFieldsForType("moto").
     */
    private void setupTabs() {
        if (mode == 2 || mode == 3) {
            if ("inn".equals(type) || "uin".equals(type) || "driver".equals(type) || "post".equals(type)) {
                tabLayout.setVisibility(View.GONE);
            } else {
                TabLayout.Tab carTab = tabLayout.newTab();
                carTab.setTag("car");
                carTab.setText(R.string.tab_car_title);
                tabLayout.addTab(carTab);

                TabLayout.Tab motoTab = tabLayout.newTab();
                motoTab.setTag("moto");
                motoTab.setText(R.string.tab_moto_title);
                tabLayout.addTab(motoTab);

                TabLayout.Tab taxiTab = tabLayout.newTab();
                taxiTab.setTag("taxi");
                taxiTab.setText(R.string.tab_taxi_title);
                tabLayout.addTab(taxiTab);

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // On each tab change the hint is removed, type becomes the tab's tag and
                        // the matching fields are shown. From then on the getters, validation and
                        // applyType follow the new type, while the previous type's fields keep
                        // their text.
                        clearFocusedHint();
                        type = (String) tab.getTag();
                        showFieldsForType(type);
                    }
                });

                for (int index = 0; index < tabLayout.getTabCount(); index++) {
                    final TabLayout.Tab testTab = tabLayout.getTabAt(index);

                    // Selecting only when the current position differs avoids re-selecting the tab
                    // that is already active.
                    if (type.equals(testTab.getTag()) && tabLayout.getSelectedTabPosition() != index) {
                        testTab.select();
                    }
                }
            }
        }
    }

    /**
     * The taxi plate chain runs two letters through toLatinFilter, then three digits, then a
     * region of up to three digits.
     */
    protected void setupTaxiFields() {
        final Pattern letterPairNumberLetterPairPattern = FieldValidator.letterPairsPattern;
        taxiNumber1Edit.disableSuggestions();
        taxiNumber1Edit.setMaxLength(2);
        taxiNumber1Edit.setFilters(new InputFilter[]{FieldValidator.toLatinFilter});
        taxiNumber1Edit.addTextChangedListener(new MaskedTextWatcher(taxiNumber1Edit, null, taxiNumber2Edit,
                letterPairNumberLetterPairPattern, new String[]{getString(R.string.et_taxi_number_hint1)}, this));
        taxiNumber1Edit.addTextChangedListener(textWatcher);

        final Pattern threeDigitsPattern = FieldValidator.digitsTriplePattern;
        taxiNumber2Edit.disableSuggestions();
        taxiNumber2Edit.setMaxLength(3);
        taxiNumber2Edit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        taxiNumber2Edit.addTextChangedListener(new MaskedTextWatcher(taxiNumber2Edit, taxiNumber1Edit, taxiRegionEdit,
                threeDigitsPattern, new String[]{getString(R.string.et_taxi_number_hint2)}, this));
        taxiNumber2Edit.addTextChangedListener(textWatcher);

        final Pattern regionNumberPattern = FieldValidator.twoOrThreeDigitsPattern;
        taxiRegionEdit.disableSuggestions();
        taxiRegionEdit.setMaxLength(3);
        taxiRegionEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        taxiRegionEdit.setFilters(new InputFilter[]{FieldValidator.threeDigitsFilter});
        taxiRegionEdit.addTextChangedListener(new MaskedTextWatcher(taxiRegionEdit, taxiNumber2Edit, null,
                regionNumberPattern, new String[]{getString(R.string.et_region_hint)}, this));
        taxiRegionEdit.addTextChangedListener(textWatcher);
    }

    /**
     * The VIN field takes up to 17 characters through latinLettersFilter, with its own mask and
     * textWatcher. setAllCaps exists only from API level 14, hence the version check.
     */
    protected void setupVinField() {
        final Pattern withinVinPattern = FieldValidator.vinPattern;
        vinEdit.disableSuggestions();
        vinEdit.setMaxLength(17);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            vinEdit.setAllCaps(true);
        }
        vinEdit.setFilters(new InputFilter[]{FieldValidator.latinLettersFilter});
        vinEdit.addTextChangedListener(new MaskedTextWatcher(vinEdit, null, null,
                withinVinPattern, new String[]{getString(R.string.et_vin_hint)}, this));
        vinEdit.addTextChangedListener(textWatcher);
    }

    /**
     * The full check: number, region and document all count for vehicle types.
     */
    public boolean isValid() {
        return isValidFor(false);
    }

    /**
     * Reached through textWatcher and also through the mask watchers, which receive this fragment
     * as InputCompleteListener. The order is validation refresh, then the static listener, then
     * the dirty flag.
     */
    @Override
    public void onComplete() {
        refreshValidation();

        if (changeListener != null) changeListener.onChanged();

        if (!suppressDirty) dirty = true;
    }

    /**
     * Vehicle types evaluate (firstInteraction || number && region) && document. With
     * firstInteraction true only the document is checked: a car with a valid document and an empty
     * plate passes isValidFor(true) but fails isValidFor(false). Other types ignore the flag, and
     * each passes its own code to isValidByType. An unrecognised type gives false.
     */
    public boolean isValidFor(final boolean firstInteraction) {
        boolean isValid = false;
        switch (type) {
            case "car":
                isValid = (firstInteraction || FieldValidator.isValidByType(getCarNumber(), 0)
                        && FieldValidator.isValidByType(getCarRegion(), 3))
                        && FieldValidator.isValidByType(getCarDocument(), 4);
                break;
            case "moto":
                isValid = (firstInteraction || FieldValidator.isValidByType(getMotoNumber(), 1)
                        && FieldValidator.isValidByType(getMotoRegion(), 3))
                        && FieldValidator.isValidByType(getMotoDocument(), 4);
                break;
            case "taxi":
                isValid = (firstInteraction || FieldValidator.isValidByType(getTaxiNumber(), 2)
                        && FieldValidator.isValidByType(getTaxiRegion(), 3))
                        && FieldValidator.isValidByType(getTaxiDocument(), 4);
                break;
            case "driver":
                isValid = FieldValidator.isValidByType(getDriverDocument(), 5);
                break;
            case "post":
                isValid = FieldValidator.isValidByType(getPostNumber(), 6);
                break;
            case "inn":
                isValid = FieldValidator.isValidByType(getInnDocument(), 7);
                break;
            case "uin":
                isValid = FieldValidator.isValidByType(getUinNumber(), 8);
                break;
        }
        return isValid;
    }

    /**
     * Only car, moto, taxi, driver and post move focus; inn and uin leave it where it is.
     */
    public void focusFirstField() {
        switch (type) {
            case "car":
                focusCarField();
                break;
            case "moto":
                focusMotoField();
                break;
            case "taxi":
                focusTaxiField();
                break;
            case "driver":
                focusDocumentField();
                break;
            case "post":
                focusPostNumber();
                break;
        }
    }

    /**
     * Picks the first empty part in the order number, region, document. The number is the three
     * parts joined, so any filled part counts as non-empty.
     */
    private void focusCarField() {
        EditText editText = null;
        if (getCarNumber().length() == 0) {
            editText = carNumber1Edit;
        } else if (getCarRegion().length() == 0) {
            editText = carRegionEdit;
        } else if (getCarDocument().length() == 0) {
            editText = documentEdit;
        }

        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * Focuses the document field only while the driver document reads as empty.
     */
    private void focusDocumentField() {
        if (getDriverDocument().length() == 0) {
            documentEdit.requestFocus();
        }
    }

    /**
     * Same order as for car: number (both parts joined), then region, then document.
     */
    private void focusMotoField() {
        EditText editText = null;
        if (getMotoNumber().length() == 0) {
            editText = motoNumber1Edit;
        } else if (getMotoRegion().length() == 0) {
            editText = motoRegionEdit;
        } else if (getMotoDocument().length() == 0) {
            editText = documentEdit;
        }

        if (editText != null) {
            editText.requestFocus();
        }
    }

    /**
     * Empties the fields of the current type, then moves focus. A loaded car form lands on
     * carNumber1Edit and a driver form on documentEdit, while inn and uin keep the current focus.
     * Each cleared field that carries textWatcher runs onComplete.
     */
    public void clearFieldsForType() {
        switch (type) {
            case "car":
                clearCarNumber();
                clearCarRegion();
                clearDocument();
                break;
            case "moto":
                clearMotoNumber();
                clearMotoRegion();
                clearDocument();
                break;
            case "taxi":
                clearTaxiNumber();
                clearTaxiRegion();
                clearDocument();
                break;
            case "driver":
            case "inn":
                clearDocument();
                break;
            case "post":
            case "uin":
                postNumberEdit.setText("");
                break;
        }

        focusFirstField();
    }

    /**
     * Static, so one listener is shared by every instance of this fragment; onComplete skips it
     * while it is null.
     */
    @Deprecated
    public static OnChangeListener changeListener;

    /**
     * Single callback, invoked after each onComplete has refreshed validation.
     */
    public interface OnChangeListener {
        void onChanged();
    }
}
