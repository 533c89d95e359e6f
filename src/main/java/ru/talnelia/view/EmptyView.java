/*
 * A FrameLayout that inflates a fixed template holding a title, two content lines and two buttons,
 * then changes their text, colour and visibility to match a numeric type passed to setType. Every
 * constructor runs setupViews, which finds the children and hides the second content line and both
 * buttons until a type is set. Clicks on either button go through internal listeners, which
 * forward them to the listeners the host registers. Button two forwards only while the stored type
 * is one of the three types that show it. setType can be called again to switch states, and every
 * known type sets the visibility of content line two and both buttons itself.
 */
package ru.talnelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.gibddrus.R;
import ru.talnelia.utils.ViewUtils;

public class EmptyView extends FrameLayout {

    /**
     * Values accepted by setType. Any other value is stored and only shows the title and content
     * lines, and it makes button two ignore clicks.
     */
    public static final int GO_EMPTY_VIEW = 0;
    public static final int FI_EMPTY_VIEW = 1;
    public static final int FI_ERROR_VIEW = 2;
    /**
     * No constant has the value 3, so 3 is one of the "any other value" cases described above.
     */
    public static final int PHOTO_FI_ERROR_VIEW = 4;
    public static final int DRIVER_EMPTY_VIEW = 5;
    public static final int POST_EMPTY_VIEW = 6;
    public static final int INN_VIEW = 7;

    private TextView titleView;
    private TextView contentView;
    private TextView contentView2;
    private Button buttonOne;
    private Button buttonTwo;

    /**
     * The field starts at -1, which is not an accepted value, so button two ignores clicks until
     * setType picks GO_EMPTY_VIEW, DRIVER_EMPTY_VIEW or INN_VIEW.
     */
    private int type = -1;

    /**
     * These fields may stay null. The internal click handlers check for null before forwarding, so
     * an unset listener just makes the button do nothing.
     */
    private OnClickListener buttonOneClickListener;
    private OnClickListener buttonTwoClickListener;

    public EmptyView(Context context) {
        super(context);
        setupViews();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * The template is inflated with this view as the parent, so its children belong to this
     * FrameLayout and findViewById can resolve them. All three constructors run this before any
     * setType call can reach the fields.
     */
    private void setupViews() {
        inflate(getContext(), R.layout.empty_fragment_template, this);
        titleView = (TextView) findViewById(R.id.tv_empty_fragment_template_title);
        contentView = (TextView) findViewById(R.id.tv_empty_fragment_template_content);
        contentView2 = (TextView) findViewById(R.id.tv_empty_fragment_template_content2);
        // Hidden by default, so before setType is called only the title and the first content line
        // show, with whatever text the layout gives them.
        contentView2.setVisibility(GONE);
        buttonOne = (Button) findViewById(R.id.btn_one_empty_fragment_template);
        buttonOne.setVisibility(GONE);
        buttonOne.setEnabled(true);
        // The handler reads buttonOneClickListener when the click happens, not when it is created,
        // so the host can register or replace the listener at any time, and setting null silences
        // the button.
        buttonOne.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (buttonOneClickListener != null) {
                            buttonOneClickListener.onClick(buttonOne);
                        }
                    }
                });

        buttonTwo = (Button) findViewById(R.id.btn_two_empty_fragment_template);
        buttonTwo.setVisibility(GONE);
        buttonTwo.setEnabled(true);
        // Unlike button one, this handler filters clicks by the current type before forwarding to
        // buttonTwoClickListener.
        buttonTwo.setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Example: after setType(FI_EMPTY_VIEW) the button is hidden, and even a
                        // programmatic click falls through the switch; after setType(INN_VIEW) the
                        // same click reaches the host listener.
                        switch (type) {
                            case GO_EMPTY_VIEW:
                            case DRIVER_EMPTY_VIEW:
                            case INN_VIEW: {
                                if (buttonTwoClickListener != null) {
                                    buttonTwoClickListener.onClick(buttonTwo);
                                }
                                break;
                            }
                        }
                    }
                });
    }

    public void setOnButtonOneClickListener(OnClickListener listener) {
        buttonOneClickListener = listener;
    }

    public void setOnButtonTwoClickListener(OnClickListener listener) {
        buttonTwoClickListener = listener;
    }

    /**
     * The value is stored before the views change, so the button two filter follows the new type
     * at once. A type outside the constants only runs the two visibility calls below.
     */
    public void setType(int type) {
        this.type = type;
        // Shown again here, since PHOTO_FI_ERROR_VIEW and POST_EMPTY_VIEW hide them.
        titleView.setVisibility(VISIBLE);
        contentView.setVisibility(VISIBLE);

        // Each branch also sets the state a previous type may have changed, because views keep
        // their text, colour and visibility between calls.
        switch (type) {
            case GO_EMPTY_VIEW:
                titleView.setText(R.string.empty_view_garage_car_title);
                contentView.setText(R.string.empty_view_garage_car_content);
                // The colour is set again in every branch that shows content, because the two
                // error types turn it red. For example, switching from FI_ERROR_VIEW to
                // FI_EMPTY_VIEW restores the caption colour.
                contentView.setTextColor(
                        ViewUtils.INSTANCE.getResourceColor(getResources(), R.color.main_caption));

                // The layout's text again, which INN_VIEW replaces.
                contentView2.setText(R.string.empty_view_garage_hint);
                contentView2.setVisibility(VISIBLE);

                buttonOne.setVisibility(VISIBLE);
                buttonOne.setText(R.string.empty_view_garage_button_search_text);

                buttonTwo.setVisibility(VISIBLE);
                buttonTwo.setText(R.string.empty_view_garage_button_add_text);
                break;

            case FI_EMPTY_VIEW:
                titleView.setText(R.string.empty_view_results_title);
                contentView.setText(R.string.empty_view_results_content);
                contentView.setTextColor(
                        ViewUtils.INSTANCE.getResourceColor(getResources(), R.color.main_caption));

                // Hidden here because GO_EMPTY_VIEW, DRIVER_EMPTY_VIEW or INN_VIEW may have shown
                // it earlier.
                contentView2.setVisibility(GONE);

                buttonOne.setVisibility(VISIBLE);
                buttonOne.setText(R.string.empty_view_results_button);

                buttonTwo.setVisibility(GONE);
                break;

            case FI_ERROR_VIEW:
                titleView.setText(R.string.empty_view_results_title);
                contentView.setText(R.string.empty_view_results_content_on_error);
                contentView.setTextColor(
                        ViewUtils.INSTANCE.getResourceColor(getResources(), R.color.red));

                contentView2.setVisibility(GONE);

                buttonOne.setVisibility(VISIBLE);
                buttonOne.setText(R.string.empty_view_results_button);

                buttonTwo.setVisibility(GONE);
                break;

            case PHOTO_FI_ERROR_VIEW:
                // Only the visibility changes, so the title keeps whatever text an earlier type
                // gave it.
                titleView.setVisibility(GONE);
                contentView.setText(R.string.empty_view_photos_results_content_on_error);
                contentView.setTextColor(
                        ViewUtils.INSTANCE.getResourceColor(getResources(), R.color.red));

                contentView2.setVisibility(GONE);

                buttonOne.setVisibility(VISIBLE);
                buttonOne.setText(R.string.empty_view_results_button);

                buttonTwo.setVisibility(GONE);
                break;

            case DRIVER_EMPTY_VIEW:
                titleView.setText(R.string.empty_view_garage_driver_title);
                contentView.setText(R.string.empty_view_garage_driver_content);
                contentView.setTextColor(
                        ViewUtils.INSTANCE.getResourceColor(getResources(), R.color.main_caption));

                // Sets the same hint text as GO_EMPTY_VIEW, which also undoes the text INN_VIEW
                // puts here.
                contentView2.setText(R.string.empty_view_garage_hint);
                contentView2.setVisibility(VISIBLE);

                buttonOne.setVisibility(VISIBLE);
                buttonOne.setText(R.string.empty_view_garage_button_search_text);

                buttonTwo.setVisibility(VISIBLE);
                buttonTwo.setText(R.string.empty_view_garage_button_add_text);
                break;

            case POST_EMPTY_VIEW:
                titleView.setText(R.string.empty_view_results_post_title);
                // The content line is hidden without changing its text or colour, so those stay as
                // the previous type left them.
                contentView.setVisibility(GONE);

                contentView2.setVisibility(GONE);

                buttonOne.setVisibility(VISIBLE);
                buttonOne.setText(R.string.empty_view_results_button);

                buttonTwo.setVisibility(GONE);
                break;

            case INN_VIEW:
                titleView.setText(R.string.empty_view_results_title);
                contentView.setText(R.string.empty_view_results_content);
                contentView.setTextColor(
                        ViewUtils.INSTANCE.getResourceColor(getResources(), R.color.main_caption));

                // This replaces the shared hint text, which is why GO_EMPTY_VIEW and
                // DRIVER_EMPTY_VIEW set that hint again.
                contentView2.setText(R.string.empty_view_results_inn_help);
                contentView2.setVisibility(VISIBLE);

                buttonOne.setVisibility(VISIBLE);
                buttonOne.setText(R.string.empty_view_results_button);

                // Button two gets a different label than in the garage types. INN_VIEW is one of
                // the types whose button two clicks are forwarded.
                buttonTwo.setText(R.string.empty_view_search_by_uin_text);
                buttonTwo.setVisibility(VISIBLE);
                break;
        }
    }
}
