/*
 * Shows the app's settings screen and hosts a preference fragment that edits a target weight, a
 * height and an alarm switch. Tapping the target or height row opens a reusable number dialog. The
 * dialog's positive button calls back into the activity through
 * InputNumDialogFragment.ParentActivity, and the activity hands the value and the dialog tag to
 * the fragment. The fragment validates the value, stores it through WlPreferenceManager, redraws
 * the row summary and shows a toast. The alarm switch starts or cancels AlermService. The close
 * button and the toolbar home item both finish the screen, and the rate row opens the store
 * listing.
 */
package org.eldefen.weightlogwidthbodyfat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.eldefen.weightlogwidthbodyfat.Const;
import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.R;
import org.eldefen.weightlogwidthbodyfat.data.WlPreferenceManager;
import org.eldefen.weightlogwidthbodyfat.fragment.InputNumDialogFragment;
import org.eldefen.weightlogwidthbodyfat.service.AlermService;

public class SettingActivity extends ActionBarActivity implements View.OnClickListener,
        InputNumDialogFragment.ParentActivity {

    private static final int closeButtonViewId = R.id.close_button;
    private WdPreferenceFragment mFragment;

    public SettingActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // A new fragment is built on every create, but it is only attached on first creation.
        // After a restore, the fragment manager brings back its own saved fragment, and the
        // dialog's values go to that one.
        mFragment = WdPreferenceFragment.getInstance();
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.setting_fragment, mFragment)
                    .commit();
        } else {
            mFragment = (WdPreferenceFragment) getFragmentManager().findFragmentById(R.id.setting_fragment);
        }
        Toolbar toolBar = (Toolbar) this.findViewById(R.id.tool_bar);
        // The layout may have no toolbar, so the support action bar and its title are set only
        // when one is found.
        if (toolBar != null) {
            setSupportActionBar(toolBar);
            toolBar.setTitle(getString(R.string.title_activity_settings));
        }

        // The close button and the rate row are looked up without a null check, so both ids must
        // exist in activity_setting. Both share this activity as their listener and are told apart
        // by id in onClick.
        Button closeButton = (Button) this.findViewById(closeButtonViewId);
        closeButton.setOnClickListener(this);

        LinearLayout rate = (LinearLayout) this.findViewById(R.id.rate_frame);
        rate.setOnClickListener(this);
    }


    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == closeButtonViewId) {
            finish();
        } else if (id == R.id.rate_frame) {
            gotToGooglePlay();
        }
    }

    public void gotToGooglePlay() {

        // The market scheme asks the device's store app to open the details page for this package
        // id.
        Uri uri = Uri.parse("market://details?id=org.eldefen.weightlogwidthbodyfat");
        Intent i = new Intent(Intent.ACTION_VIEW,uri);

        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The home item is the toolbar's up arrow and closes the screen like the close button
        // does. Any other item is passed to super, and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }


        return ret;
    }

    @Override
    public void onClickDialogPositiveButton(String val, String tag) {
        // The tag is the one the fragment passed to show() in onPreferenceClick ("target" or
        // "height"), so it selects which setting the text is checked against.
        mFragment.checkAndSetValue(val, tag);
    }

    /**
     * Holds the preference rows and does all checking and saving for this screen; the activity
     * only forwards dialog results to checkAndSetValue.
     */
    public static class WdPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
            Preference.OnPreferenceChangeListener {

        private Preference mPrefTarget;
        private Preference mPrefHeight;
        private SwitchPreference mPrefShouldAlerm;

        /**
         * Reads and writes the stored target and height. It is created in onCreate, so the render
         * and check methods need onCreate to have run first.
         */
        private WlPreferenceManager mWdPreferenceManager;
        private InputNumDialogFragment mInputTargetDialog;
        private InputNumDialogFragment mInputHeightDialog;

        /**
         * The two dialogs are created once here and reused on every click. A fragment that the
         * system restores after a configuration change creates them in onCreate.
         */
        public static WdPreferenceFragment getInstance() {

            WdPreferenceFragment instance = new WdPreferenceFragment();

            instance.mInputTargetDialog = InputNumDialogFragment.getInstance(InputNumDialogFragment.TYPE_WEIGHT);
            instance.mInputHeightDialog = InputNumDialogFragment.getInstance(InputNumDialogFragment.TYPE_HEIGHT);

            return instance;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            LogWrapper.d(this, "onCreate", "");
            super.onCreate(savedInstanceState);

            // The XML must be loaded before the findPreference calls below, because they only
            // search the hierarchy added here.
            addPreferencesFromResource(R.xml.pref);
            // A fragment the system re-creates skips getInstance, so its dialogs start out null.
            // Both dialogs are always set together, so checking one of them is enough.
            if (mInputTargetDialog == null) {
                mInputTargetDialog = InputNumDialogFragment.getInstance(InputNumDialogFragment.TYPE_WEIGHT);
                mInputHeightDialog = InputNumDialogFragment.getInstance(InputNumDialogFragment.TYPE_HEIGHT);
            }

            mWdPreferenceManager = new WlPreferenceManager(getActivity());
            mPrefTarget = findPreference("target");
            if (mPrefTarget != null) {
                mPrefTarget.setOnPreferenceClickListener(this);
                renderPrefTargetView();
            }
            mPrefHeight = findPreference("height");
            if (mPrefHeight != null) {
                mPrefHeight.setOnPreferenceClickListener(this);
                renderPrefHeightView();
            }
            // The "alerm" key must be a SwitchPreference in pref.xml or this cast throws; only
            // change events are handled for it, not clicks.
            mPrefShouldAlerm = (SwitchPreference) findPreference("alerm");
            if(mPrefShouldAlerm != null) {
                mPrefShouldAlerm.setOnPreferenceChangeListener(this);
            }

        }

        private void renderPrefTargetView() {

            float val = mWdPreferenceManager.getTarget();
            // A stored value of 0 means nothing has been set yet, so the hint text is shown
            // instead of a number.
            if (val == 0) {
                mPrefTarget.setSummary(getString(R.string.pref_target_summary));
            } else {
                // Float concatenation keeps one decimal place at least, so a stored 60 shows as
                // "60.0" followed by the weight unit text.
                mPrefTarget.setSummary(val + getString(R.string.unit_weight));
            }
        }

        private void renderPrefHeightView() {

            float val = mWdPreferenceManager.getHeight();
            if (val == 0) {
                mPrefHeight.setSummary(getString(R.string.pref_height_summary));
            } else {
                mPrefHeight.setSummary(val + getString(R.string.unit_height));
            }
        }

        @Override
        public boolean onPreferenceClick(Preference pre) {
            LogWrapper.d(this, "onPreferenceClick", "");

            if (pre.getKey().equals("target")) {
                // The same dialog object is shown on every click, so its input and title are
                // cleared first so text from an earlier use does not show up.
                mInputTargetDialog.setInputValue("");
                mInputTargetDialog.setInputTitle("");
                mInputTargetDialog.show(getFragmentManager(), "target");
            } else if (pre.getKey().equals("height")) {
                mInputHeightDialog.setInputValue("");
                mInputHeightDialog.setInputTitle("");
                mInputHeightDialog.show(getFragmentManager(), "height");
            }
            // Returning false leaves the click unconsumed, so the preference's default click
            // handling still runs after the dialog is shown.
            return false;
        }

        private void checkAndSetValue(String val, String tag) {

            // These start empty so that a tag other than the two known keys skips both validation
            // calls and keeps ret at -1.
            int ret = -1;
            String msg = null;
            String maxMsg = null;
            String minMsg = null;

            if (tag.equals("target")) {
                ret = mWdPreferenceManager.checkTargetValue(val);
                maxMsg = String.valueOf(Const.MAX_WEIGHT_VALUE);
                minMsg =  String.valueOf(Const.MIN_WEIGHT_VALUE);
            } else if(tag.equals("height")) {
                ret = mWdPreferenceManager.checkHeightValue(val);
                maxMsg = String.valueOf(Const.MAX_HEIGHT_VALUE);
                minMsg =  String.valueOf(Const.MIN_HEIGHT_VALUE);
            }
            switch (ret) {
                case Const.RESULT_OK:
                    if (tag.equals("target")) {
                        // parseFloat is reached only after the manager's check has returned
                        // RESULT_OK for this same string.
                        mWdPreferenceManager.setTarget(Float.parseFloat(val));
                        msg = getString(R.string.setting_success, getString(R.string.pref_target_title));
                        renderPrefTargetView();
                    }else if(tag.equals("height")) {
                        mWdPreferenceManager.setHeight(Float.parseFloat(val));
                        msg = getString(R.string.setting_success, getString(R.string.pref_height_title));
                        renderPrefHeightView();
                    }
                    break;
                case Const.RESULT_FLOAT_ERROR:
                    msg = getString(R.string.setting_error_num);
                    break;
                case Const.RESULT_MIN_ERROR:
                    // The configured bound is put into the message. For example, a height below
                    // MIN_HEIGHT_VALUE shows setting_error_min with that minimum filled in.
                    msg = getString(R.string.setting_error_min, minMsg);
                    break;
                case Const.RESULT_MAX_ERROR:
                    msg = getString(R.string.setting_error_max, maxMsg);
                    break;
            }
            // msg stays null when ret matches none of the cases above, and then no toast is shown.
            if (msg != null) {
                Toast.makeText(
                        getActivity(),
                        msg,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue) {
            LogWrapper.d(this,"onPreferenceChange",newValue.toString());
            boolean ret = false;

            if (pref.getKey().equals("alerm")) {

                // The switch hands over a Boolean, and its string form ("true" or "false") is
                // parsed back, so checked starts the alarm and unchecked cancels it.
                boolean isChecked = Boolean.parseBoolean(newValue.toString());
                if(isChecked) {
                    AlermService.startActionSet(getActivity());
                }else{
                    AlermService.startActionCancel(getActivity());
                }
                // Returning true lets the switch keep its new state. Any other key returns false,
                // which rejects the change.
                ret = true;
            }
            return ret;
        }
    }
}
