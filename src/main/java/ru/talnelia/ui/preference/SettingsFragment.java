/*
 * Settings screen for new-event notifications, ringtone, vibration, light and autopay, plus the
 * app version. Views are looked up in onViewCreated, then filled and wired in onActivityCreated.
 * Each local switch writes its Preferences value and calls updateViews, which re-reads every value
 * from Preferences. The autopay switch instead sends the change to the server through
 * garageService, disables itself until the reply arrives, and then shows whatever Preferences
 * holds. The ringtone row opens the system picker with request code 100, and onRingtonePicked
 * saves the result.
 */
package ru.talnelia.ui.preference;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.kyleduo.switchbutton.SwitchButton;

import ru.talnelia.account.GarageService;
import ru.talnelia.click.ClickDelegate;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.device.DeviceInfo;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.mvp.BasePresenter;
import ru.talnelia.mvp.MessageView;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.ui.fragment.BaseGarageFragment;
import ru.talnelia.ui.widget.TypefaceTextView;
import ru.talnelia.utils.ViewUtils;

public class SettingsFragment extends BaseGarageFragment implements MessageView {
    private View notificationsNewEventLayout;
    private SwitchButton notificationsNewEventSwitch;

    private View ringtoneLayout;
    private TypefaceTextView ringtoneSummary;

    private View vibrateLayout;
    private SwitchButton vibrateSwitch;

    private View lightLayout;
    private SwitchButton lightSwitch;

    private View autoPayLayout;
    private SwitchButton autoPaySwitch;

    private TextView versionView;

    /**
     * Package-visible so SettingsFragmentMembersInjector can set it; it is injected in onCreate,
     * before any view callback runs.
     */
    GarageService garageService;

    public SettingsFragment() {
        // Retained across configuration changes, so the same instance and its garageService
        // outlive activity recreation.
        setRetainInstance(true);
    }

    /**
     * setChecked fires the plain switches' listeners only when the value changes, so calling this
     * method from those listeners does not loop.
     */
    private void updateViews() {
        notificationsNewEventSwitch.setChecked(Preferences.isNotificationsNewEvent());

        vibrateSwitch.setChecked(Preferences.isNotificationsVibrate());

        lightSwitch.setChecked(Preferences.isNotificationsLight());

        String valStr = Preferences.getRingtone();
        // An empty stored value means silent, since onRingtonePicked stores an empty string for a
        // null picker Uri.
        if (TextUtils.isEmpty(valStr)) {
            ringtoneSummary.setText(ru.gibddrus.R.string.pref_ringtone_silent);
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), Uri.parse(valStr));
            // A stored Uri that no longer resolves to a ringtone leaves the summary blank.
            if (ringtone == null) {
                ringtoneSummary.setText(null);
            } else {
                String name = ringtone.getTitle(getContext());
                ringtoneSummary.setText(name);
            }
        }

        // setCheckedNoEvent keeps this refresh from triggering the listener and starting another
        // server sync.
        autoPaySwitch.setCheckedNoEvent(Preferences.isAutopayEnabled());

        String versionTag = DeviceInfo.getVersionTag();
        versionView.setText(String.format(getString(ru.gibddrus.R.string.version_info), versionTag));
    }

    /**
     * Enables or greys the four notification rows together, driven by the new-event switch; the
     * vibrate and light rows pass no secondary view.
     */
    private void updateLayoutColors(boolean enabled) {
        ViewUtils.INSTANCE.setViewTreeEnabled(enabled, notificationsNewEventLayout, notificationsNewEventSwitch, android.R.attr.textColorPrimary, android.R.attr.textColorTertiary);
        ViewUtils.INSTANCE.setViewTreeEnabled(enabled, ringtoneLayout, ringtoneSummary, android.R.attr.textColorPrimary, android.R.attr.textColorTertiary);
        ViewUtils.INSTANCE.setViewTreeEnabled(enabled, vibrateLayout, null, android.R.attr.textColorPrimary, android.R.attr.textColorTertiary);
        ViewUtils.INSTANCE.setViewTreeEnabled(enabled, lightLayout, null, android.R.attr.textColorPrimary, android.R.attr.textColorTertiary);
    }

    private void requestAutopayChange(final boolean active) {
        if (!BuildFlags.isAutopayAvailable()) {
            return;
        }

        // Captured before the request so both failure paths can restore the previous setting.
        final boolean oldVal = Preferences.isAutopayEnabled();

        garageService.sync(active, object -> {

            final String result = object.optString("result");

            if (result.equals("ok")) {
                // On ok the requested value becomes the stored one and the garage counts as sent
                // to the server.
                Preferences.setAutopayEnabled(active);
                Preferences.setGarageSentToServer(true);

                if (!active && oldVal && !Preferences.isAutopaySuggestionDisabled()) {
                    // пользователь вручную отключил автоплатеж, больше не предлагаем включить
                    Preferences.setAutopaySuggestionDisabled(true);
                }

            } else if (result.equals("error")) {
                // On an error result the old value stays and the garage is marked as not sent; any
                // other result string changes no preference.
                Preferences.setAutopayEnabled(oldVal);
                Preferences.setGarageSentToServer(false);
            }

            // Re-enabled before updateViews so the next toggle can send a new request. updateViews
            // then shows the stored value; for example, switching on to off with an error reply
            // flips the switch back on.
            autoPaySwitch.setEnabled(true);
            updateViews();
        }, error -> {
            // A failed call restores the old value but leaves the sent flag unchanged.
            Preferences.setAutopayEnabled(oldVal);

            autoPaySwitch.setEnabled(true);
            updateViews();
        });
    }

    private void updateNotificationsNewEvent(boolean checked) {
        Preferences.setNotificationsNewEvent(checked);

        // Update dependencies
        updateViews();
    }

    private void updateLight(boolean checked) {
        Preferences.setNotificationsLight(checked);

        // Update dependencies
        updateViews();
    }

    private void updateVibrate(boolean checked) {
        Preferences.setNotificationsVibrate(checked);

        // Update dependencies
        updateViews();
    }

    /**
     * Request code 100 matches the check in onActivityResult.
     */
    private void openRingtonePicker() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        putRingtoneExtras(intent);
        startActivityForResult(intent, 100);
    }

    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    protected BasePresenter getViewPresenter() {
        return null;
    }

    public int getRingtoneType() {
        return RingtoneManager.TYPE_NOTIFICATION;
    }

    protected Uri getCurrentRingtoneUri() {
        final String val = Preferences.getRingtone();
        // An empty stored value gives null, so the picker receives no existing Uri.
        return !TextUtils.isEmpty(val) ? Uri.parse(val) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ru.gibddrus.R.layout.fragment_preference, container, false);
    }

    @Override
    public void showMessage(int resId) {
        Toast.makeText(getContext(), getString(resId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // A null data intent, such as after a cancel, leaves the setting unchanged.
            if (data != null) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                onRingtonePicked(uri);
            }
        }

    }

    protected void onRingtonePicked(Uri uri) {
        // A null Uri, which the picker returns for the silent option, is stored as an empty
        // string.
        String valString = uri != null ? uri.toString() : "";

        Preferences.setRingtone(valString);

        // Update dependencies
        updateViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        notificationsNewEventLayout = view.findViewById(ru.gibddrus.R.id.ll_notifications_new_event);
        notificationsNewEventSwitch = view.findViewById(ru.gibddrus.R.id.notifications_new_event);

        ringtoneLayout = view.findViewById(ru.gibddrus.R.id.ll_notifications_new_event_ringtone);
        ringtoneSummary = view.findViewById(ru.gibddrus.R.id.notifications_new_event_ringtone_summary);

        vibrateLayout = view.findViewById(ru.gibddrus.R.id.ll_notifications_new_event_vibrate);
        vibrateSwitch = view.findViewById(ru.gibddrus.R.id.notifications_new_event_vibrate);

        lightLayout = view.findViewById(ru.gibddrus.R.id.ll_notifications_new_event_light);
        lightSwitch = view.findViewById(ru.gibddrus.R.id.notifications_new_event_light);

        autoPayLayout = view.findViewById(ru.gibddrus.R.id.ll_auto_pay);
        autoPaySwitch = view.findViewById(ru.gibddrus.R.id.auto_pay);

        // Hides the whole autopay frame when the build does not allow autopay.
        if (!BuildFlags.isAutopayAvailable()) {
            View v = view.findViewById(ru.gibddrus.R.id.ll_auto_pay_frame);
            v.setVisibility(View.GONE);
        }

        versionView = view.findViewById(ru.gibddrus.R.id.tv_version);
    }

    protected void putRingtoneExtras(Intent intent) {
        // Offers the current choice, a default notification sound and a silent option, all for the
        // type that getRingtoneType returns.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, getCurrentRingtoneUri());
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(getRingtoneType()));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, getRingtoneType());

        // Audio attribute flags passed to the ringtone picker
        int flags = 0x40;
        intent.putExtra("android.intent.extra.ringtone.AUDIO_ATTRIBUTES_FLAGS", flags);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Values are loaded before any listener is attached, so the initial setChecked calls cause
        // no preference writes or server syncs.
        updateViews();
        // The dependent rows start enabled or greyed to match the stored new-event setting.
        updateLayoutColors(notificationsNewEventSwitch.isChecked());
        notificationsNewEventSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                updateLayoutColors(checked);
                updateNotificationsNewEvent(checked);
            }
        });

        ringtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRingtonePicker();
            }
        });

        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateVibrate(isChecked);
            }
        });

        lightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateLight(isChecked);
            }
        });

        autoPaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The disabled state marks a request in flight, so changes made meanwhile are not
                // sent; requestAutopayChange re-enables the switch in both of its callbacks.
                if (autoPaySwitch.isEnabled()) {
                    autoPaySwitch.setEnabled(false);
                    requestAutopayChange(isChecked);
                }
            }
        });

        // Each row's click is handed to a ClickDelegate built on that row's switch.
        notificationsNewEventLayout.setOnClickListener(new ClickDelegate(notificationsNewEventSwitch));
        vibrateLayout.setOnClickListener(new ClickDelegate(vibrateSwitch));
        lightLayout.setOnClickListener(new ClickDelegate(lightSwitch));
        autoPayLayout.setOnClickListener(new ClickDelegate(autoPaySwitch));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs here so garageService is set before onActivityCreated attaches the
        // autopay listener.
        getAppComponent().get().injectSettingsFragment(this);
    }

    @Override
    public GarageObject getGarageObject() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the instance is retained, this runs when the fragment is finally removed, not on
        // rotation.
        garageService.cancel();
    }
}
