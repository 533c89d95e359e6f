/*
 * Shows one fine's details: sum, article, authority, place, car, division, dates, discount and
 * bill id, plus a header for the owning garage object, a photos child fragment and a pay button.
 * onViewCreated finds the views and reads the fine, garage object and uri from the arguments. With
 * a uri it creates a FineDetailPresenter, whose load reports back through showLoading,
 * hideLoading, showFine or showMessage. onActivityCreated picks the header variant by garage
 * object type and binds a fine that was passed in directly. showFine binds a loaded fine and
 * writes it back into the arguments, so the photos fragment and later reads see the same item.
 */
package ru.talnelia.ui.fine.view;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.gibddrus.R;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.text.TextFormat;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.finephotos.FinePhotosFragment;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.ui.fragment.BaseGarageFragment;
import ru.talnelia.ui.widget.TypefaceButton;
import ru.talnelia.utils.ViewUtils;
import ru.talnelia.dateutil.DateUtils;
import ru.talnelia.typography.RubleFormatter;

public class FineDetailFragment extends BaseGarageFragment implements FineDetailView {

    /**
     * Tag the host activity uses both to show this fragment and to remove it again when a new
     * intent arrives.
     */
    public static final String TAG = FineDetailFragment.class.getSimpleName();

    /**
     * Set only when a uri argument is present; otherwise it stays null and getViewPresenter
     * returns null.
     */
    private FineDetailPresenter presenter;
    /**
     * The fine being shown. It starts as extra_fi and is replaced by showFine after a load;
     * bindFineItem and the pay button read it.
     */
    private FineItem fi;
    /**
     * Garage object from extra_go. It decides which header variant onActivityCreated shows and
     * whether the until frame is hidden.
     */
    private GarageObject go;
    private View fragmentContainer;
    private View stContainer;
    private TextView billIdText;
    private TypefaceButton payButton;
    private TextView discountSumText;
    private TextView discountSumRoubleText;
    private TextView discountDateTitle;
    private TextView discountDateText;
    private TextView koapStText;
    private TextView sumText;
    private TextView sumRoubleText;
    private TextView carModelCaption;
    private TextView carModelText;
    private TextView fineDateText;
    private TextView lastDateText;
    private TextView koapFullCaption;
    private TextView koapFullText;
    private TextView ifnsCaption;
    private TextView ifnsText;
    private TextView violationPlaceCaption;
    private TextView violationPlaceText;
    private TextView divTitleCaption;
    private TextView divTitleText;
    private TextView divAddrCaption;
    private TextView divAddrText;
    private ProgressBar progressBar;

    private View numberHeader;
    private View documentHeader;
    private View postHeader;
    private TextView numberText;
    private TextView regionText;
    private TextView documentText;
    private TextView postText;

    public FineDetailFragment() {
        // The instance, with its presenter and fi, survives configuration changes, but the views
        // are still looked up again in each onViewCreated.
        setRetainInstance(true);
    }

    /**
     * Creates the fragment without arguments; the extra_fi, extra_go and extra_uri reads depend on
     * a Bundle supplied through setArguments.
     */
    public static Fragment newInstance() {
        return new FineDetailFragment();
    }

    @Override
    public GarageObject getGarageObject() {
        return getArguments().getParcelable("extra_go");
    }

    @Override
    protected BasePresenter getViewPresenter() {
        return presenter;
    }

    @Override
    public void refreshData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fine_detail, container, false);
    }

    @Override
    public void showLoading() {
        // Called by the presenter before a load starts; the pay button stays disabled until
        // hideLoading.
        progressBar.setVisibility(View.VISIBLE);
        payButton.setEnabled(false);
    }

    @Override
    public void showMessage(int resId) {
        Toast.makeText(getContext(), getString(resId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three header views are kept so onActivityCreated can show exactly one of them and
        // hide the other two.
        numberHeader = view.findViewById(R.id.rl_header_number);
        documentHeader = view.findViewById(R.id.rl_header_document);
        postHeader = view.findViewById(R.id.rl_header_post);
        postText = (TextView) view.findViewById(R.id.tv_post);
        documentText = (TextView) view.findViewById(R.id.tv_document);
        numberText = (TextView) view.findViewById(R.id.tv_number);
        regionText = (TextView) view.findViewById(R.id.tv_region);

        View amountFrame =  view.findViewById(R.id.container_amount);
        // The amount frame is hidden on every view creation and is not shown anywhere else in this
        // class.
        amountFrame.setVisibility(View.GONE);

        fragmentContainer = view.findViewById(R.id.fragment);
        stContainer = view.findViewById(R.id.container_st);
        sumText = (TextView) view.findViewById(R.id.sum);
        sumRoubleText = (TextView) view.findViewById(R.id.sum_rouble);
        koapStText = (TextView) view.findViewById(R.id.koap_st);
        koapFullCaption = (TextView) view.findViewById(R.id.koap_full_text_caption);
        koapFullText = (TextView) view.findViewById(R.id.koap_full_text);
        ifnsCaption = (TextView) view.findViewById(R.id.ifns_caption);
        ifnsText = (TextView) view.findViewById(R.id.ifns_text);
        violationPlaceCaption = (TextView) view.findViewById(R.id.violation_place_caption);
        violationPlaceText = (TextView) view.findViewById(R.id.violation_place);
        carModelCaption = (TextView) view.findViewById(R.id.car_model_caption);
        carModelText = (TextView) view.findViewById(R.id.car_model);
        divTitleCaption = (TextView) view.findViewById(R.id.div_title_caption);
        divTitleText = (TextView) view.findViewById(R.id.div_title);
        divAddrCaption = (TextView) view.findViewById(R.id.div_addr_caption);
        divAddrText = (TextView) view.findViewById(R.id.div_addr);
        fineDateText = (TextView) view.findViewById(R.id.fine_date);
        lastDateText = (TextView) view.findViewById(R.id.last_date);
        billIdText = (TextView) view.findViewById(R.id.bill_id);
        payButton = (TypefaceButton) view.findViewById(R.id.btn_pay);
        discountSumText = (TextView) view.findViewById(R.id.discount_sum);
        discountSumRoubleText = (TextView) view.findViewById(R.id.discount_sum_rouble);
        discountDateTitle = (TextView) view.findViewById(R.id.discount_date_title);
        discountDateText = (TextView) view.findViewById(R.id.discount_date);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_launch);

        // Arguments are read again on every view creation. Because the instance is retained, this
        // resets fi to whatever extra_fi holds, which after a load is the loaded item.
        fi = getArguments().getParcelable("extra_fi");
        go = getArguments().getParcelable("extra_go");
        String uri = getArguments().getString("extra_uri");

        // With neither a fine nor a uri there is nothing to show or load, so no presenter is
        // created and getViewPresenter() returns null. The until frame also stays visible.
        if (fi == null && TextUtils.isEmpty(uri)) return;

        // With a uri, the photos fragment waits for showFine. Without one, it is added only on
        // first creation and only for a positive hasPhoto.
        if (!TextUtils.isEmpty(uri)) {
            // A new presenter is made on each view creation that has a uri. Its start loads the
            // fine and later calls showFine, or showMessage on an error.
            presenter = new FineDetailPresenter();
            presenter.setUri(uri);
        } else {
            // Skipped when state is being restored. addChildFragment also checks the container for
            // an existing fragment.
            if (savedInstanceState == null) {
                if (fi.getHasPhoto() > 0) {
                    addChildFragment();
                }
            }
        }

        // For inn and uin garage objects the until frame is hidden. A go of any other type, or a
        // null go, leaves it as inflated.
        if (go != null && ("inn".equals(go.getType()) || "uin".equals(go.getType()))) {
            view.findViewById(R.id.until_frame).setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showFine(FineItem loadedFine) {
        // A load that finishes with no item is shown as an unknown error and leaves the current
        // fine and views as they were.
        if (loadedFine == null) {
            showMessage(R.string.error_unknown);
            return;
        }
        this.fi = loadedFine;
        // Later reads of extra_fi, including FinePhotosFragment.newInstance(getArguments()), get the loaded
        // item rather than the initial one.
        getArguments().putParcelable("extra_fi", fi); //replace loaded
        bindFineItem();
        // Binding runs first, so for a positive hasPhoto the photo container is already visible
        // when the child is added.
        if (fi.getHasPhoto() > 0) {
            addChildFragment();
        }
    }

    /**
     * Copies fi into the views. Each optional text hides both its caption and its value when
     * empty, so a caption never shows alone. Needs the views from onViewCreated and a non-null fi;
     * it is called from onActivityCreated and showFine, possibly more than once.
     */
    private void bindFineItem() {
        // The sum is parsed to a double and formatted. The formatted text is read back from
        // sumText below when it is struck through.
        double sum = TextFormat.parseDoubleOrZero(fi.getSum());
        sumText.setText(RubleFormatter.formatNumber(sum));
        // An empty or null article hides its whole container, not only the text.
        if (TextUtils.isEmpty(fi.getKoapSt())) {
            stContainer.setVisibility(View.GONE);
        } else {
            stContainer.setVisibility(View.VISIBLE);
            koapStText.setText(fi.getKoapSt());
        }
        String value = fi.getKoapFullText();
        // Falls back to the koap text when the first value is empty. Only when both are empty is
        // the pair hidden.
        if (TextUtils.isEmpty(value)) {
            value = fi.getKoapText();
        }
        if (TextUtils.isEmpty(value)) {
            koapFullCaption.setVisibility(View.GONE);
            koapFullText.setVisibility(View.GONE);
        } else {
            koapFullCaption.setVisibility(View.VISIBLE);
            koapFullText.setVisibility(View.VISIBLE);
            koapFullText.setText(value);
        }

        // The remaining optional fields follow the same rule, each with its own caption.
        value = fi.getIfns();
        if (TextUtils.isEmpty(value)) {
            ifnsCaption.setVisibility(View.GONE);
            ifnsText.setVisibility(View.GONE);
        } else {
            ifnsCaption.setVisibility(View.VISIBLE);
            ifnsText.setVisibility(View.VISIBLE);
            ifnsText.setText(value);
        }

        value = fi.getViolationPlace();
        if (TextUtils.isEmpty(value)) {
            violationPlaceCaption.setVisibility(View.GONE);
            violationPlaceText.setVisibility(View.GONE);
        } else {
            violationPlaceCaption.setVisibility(View.VISIBLE);
            violationPlaceText.setVisibility(View.VISIBLE);
            violationPlaceText.setText(value);
        }

        value =fi.getCarModel();
        if (TextUtils.isEmpty(value)) {
            carModelCaption.setVisibility(View.GONE);
            carModelText.setVisibility(View.GONE);
        } else {
            carModelCaption.setVisibility(View.VISIBLE);
            carModelText.setVisibility(View.VISIBLE);
            carModelText.setText(value);
        }

        value = fi.getDivTitle();
        if (TextUtils.isEmpty(value)) {
            divTitleCaption.setVisibility(View.GONE);
            divTitleText.setVisibility(View.GONE);
        } else {
            divTitleCaption.setVisibility(View.VISIBLE);
            divTitleText.setVisibility(View.VISIBLE);
            divTitleText.setText(value);
        }

        value = fi.getDivAddr();
        if (TextUtils.isEmpty(value)) {
            divAddrCaption.setVisibility(View.GONE);
            divAddrText.setVisibility(View.GONE);
        } else {
            divAddrCaption.setVisibility(View.VISIBLE);
            divAddrText.setVisibility(View.VISIBLE);
            divAddrText.setText(value);
        }

        // Only a hasPhoto of exactly zero hides the container. addChildFragment, however, requires
        // a positive hasPhoto.
        if (fi.getHasPhoto() == 0) {
            fragmentContainer.setVisibility(View.GONE);
        } else {
            fragmentContainer.setVisibility(View.VISIBLE);
        }

        fineDateText.setText(fi.getFineDate());
        billIdText.setText(fi.getBillId());
        // Registering the bill id makes a long press open onCreateContextMenu, which copies the
        // id. Repeated binds register the same view again.
        registerForContextMenu(billIdText);
        // The deadline text and its colour both come from the fine date: red once DateUtils
        // reports it expired, the normal content colour otherwise.
        if (DateUtils.isExpired(fi.getFineDate())) {
            lastDateText.setTextColor(ContextCompat.getColor(getContext(), R.color.true_red));
        } else {
            lastDateText.setTextColor(ContextCompat.getColor(getContext(), R.color.detailContentTextColor));
        }
        lastDateText.setText(DateUtils.deadlineText(fi.getFineDate()));

        // A positive hasDiscount shows the discount block and strikes through and greys the full sum.
        if (fi.getHasDiscount() > 0) {
            discountSumText.setVisibility(View.VISIBLE);
            discountSumRoubleText.setVisibility(View.VISIBLE);
            discountDateTitle.setVisibility(View.VISIBLE);
            discountDateText.setVisibility(View.VISIBLE);

            // The discount sum is shown as given by the fine, unlike the main sum, which is parsed
            // and formatted first.
            discountSumText.setText(fi.getDiscountSum());
            discountDateText.setText(fi.getDiscountUntil());

            // The span covers a copy of the already formatted sum, from 0 to its full length, so
            // the whole displayed amount is struck through.
            Editable summaryEditable = new SpannableStringBuilder().append(sumText.getText());

            summaryEditable.setSpan(new StrikethroughSpan(), 0, summaryEditable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            sumText.setText(summaryEditable);

            sumText.setTextColor(ViewUtils.INSTANCE.getResourceColor(getContext().getResources(), R.color.asDisabledTextColor));
            sumRoubleText.setTextColor(ViewUtils.INSTANCE.getResourceColor(getContext().getResources(), R.color.asDisabledTextColor));
        } else {
            // This branch resets the colours and hides the discount views. That matters when a
            // rebind replaces a discounted fine with one that has no discount.
            sumText.setTextColor(ViewUtils.INSTANCE.getResourceColor(getContext().getResources(), R.color.detailSumTextColor));
            sumRoubleText.setTextColor(ViewUtils.INSTANCE.getResourceColor(getContext().getResources(), R.color.detailSumTextColor));
            discountSumText.setVisibility(View.GONE);
            discountSumRoubleText.setVisibility(View.GONE);
            discountDateTitle.setVisibility(View.GONE);
            discountDateText.setVisibility(View.GONE);
        }
        // fi is read at click time, so after showFine the loaded fine is paid. The account comes
        // from extra_go, not from the go field.
        payButton.setOnClickListener(view -> {
            GarageObject account = getGarageObject();
            ArrayList<FineItem> fineItems = new ArrayList<>(1);
            fineItems.add(fi);
            session.openPayment(getActivity(), account, fineItems);
        });
    }

    @Override
    public void hideLoading() {
        // Runs after both success and error, so the button is enabled again either way.
        progressBar.setVisibility(View.GONE);
        payButton.setEnabled(true);
    }

    /**
     * Adds the photos fragment to R.id.fragment only when that container holds none, so repeated
     * showFine or onViewCreated paths do not stack copies. It passes the whole arguments Bundle,
     * including extra_fi as last written.
     */
    private void addChildFragment() {
        if (getChildFragmentManager().findFragmentById(R.id.fragment)==null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, FinePhotosFragment.newInstance(getArguments()));
            transaction.commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (go != null) {
            // car, moto and taxi show the plate number and region; driver and inn show the driver
            // document; uin and post show the post number.
            switch (go.getType()) {
                case "car":
                case "moto":
                case "taxi":
                    numberHeader.setVisibility(View.VISIBLE);
                    documentHeader.setVisibility(View.GONE);
                    postHeader.setVisibility(View.GONE);
                    numberText.setText(GarageHelper.formatCarNumber(go, false));
                    regionText.setText(go.getCarRegion());
                    break;
                case "driver":
                case "inn":
                    numberHeader.setVisibility(View.GONE);
                    documentHeader.setVisibility(View.VISIBLE);
                    postHeader.setVisibility(View.GONE);
                    documentText.setText(go.getDriverDocument());
                    break;
                case "uin":
                case "post":
                    numberHeader.setVisibility(View.GONE);
                    documentHeader.setVisibility(View.GONE);
                    postHeader.setVisibility(View.VISIBLE);
                    postText.setText(go.getPostNumber());
                    break;
                default:
                    // An unlisted type returns from the method, which also skips bindFineItem, so
                    // the fine fields stay as inflated.
                    return;
            }
        }

        // A fine given only by its uri is bound by showFine once it is loaded.
        if (fi != null) bindFineItem();

    }

    /**
     * No menu items are added. Opening the context menu copies the text at once and shows a toast.
     * The cast holds because billIdText is the only view registered here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        TextView description = (TextView) v;
        CharSequence billText = description.getText();
        // From Honeycomb on, ClipData labelled with the bill_id string goes to the framework
        // clipboard; older versions use the text clipboard's setText.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getActivity().getResources().getString(R.string.bill_id), billText);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(billText);
        }
        Toast.makeText(getActivity(), getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }
}
