/*
 * Runs the sliding panel shown during guided navigation: a header with remaining distance, time
 * and arrival hour, plus a list of instruction steps. Navigation bus events choose the visible
 * header layout. Progress, preview and resume events go through updateState; off-track shows the
 * too-far layout on red; arrival shows the arrival layout. The step adapter is built off the main
 * thread by StepsLoader when navigation starts, or by init while one already runs, and updateState
 * does nothing until that adapter exists. The panel also offers a settings popup that flips stored
 * preferences, stop and recalculate actions posted as bus events, sharing, and a feedback dialog
 * sent to a web service.
 */
package fr.nornetor.views.map;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.squareup.otto.Subscribe;

import fr.nornetor.Prefs;
import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.common.webservices.ClientFailure;
import fr.nornetor.core.common.webservices.NornetorCallback;
import fr.nornetor.core.itinerary.ItineraryFeedback;
import fr.nornetor.core.itinerary.ItineraryInstruction;
import fr.nornetor.core.itinerary.utils.ItineraryUtils;
import fr.nornetor.core.itinerary.webservices.ItineraryFeedbackClient;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.core.navigation.NavigationProgress;
import fr.nornetor.core.navigation.events.OnNavigationOffTrackEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressPreviewEvent;
import fr.nornetor.core.navigation.events.OnNavigationProgressUpdatedEvent;
import fr.nornetor.core.navigation.events.OnNavigationReachedArrivalEvent;
import fr.nornetor.core.navigation.events.OnNavigationResumedEvent;
import fr.nornetor.core.navigation.events.OnNavigationStartedEvent;
import fr.nornetor.core.navigation.events.RecalculateNavigationEvent;
import fr.nornetor.core.navigation.events.StopNavigationEvent;
import fr.nornetor.core.speeches.Speecher;
import fr.nornetor.core.utils.Analytics;
import fr.nornetor.core.utils.DateUtils;
import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Distances;
import fr.nornetor.core.utils.Durations;
import fr.nornetor.core.utils.Emails;
import fr.nornetor.core.utils.IncentiveUtils;
import fr.nornetor.core.utils.Internet;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.base.BaseRelativeLayout;
import fr.nornetor.views.events.ShowFragmentEvent;
import fr.nornetor.views.map.adapters.ItineraryInstructionsAdapter;
import fr.nornetor.views.settings.SettingsNavigationFragment_;
import fr.geoveloparis.R;

import java.util.List;

import javax.inject.Inject;

public class MapMainSlidingNavigationView extends BaseRelativeLayout {

    protected ViewGroup laySlidingNavigationHeader;
    protected ViewGroup layNavigationState;
    protected ViewGroup layNavigationStateTooFar;
    protected ViewGroup layNavigationReachArrival;
    protected ViewGroup layNavigationEnding;
    protected ImageButton btnNavigationSettings;
    protected TextView txtDistance;
    protected TextView txtTime;
    protected TextView txtEta;
    protected TextView txtDistanceSinceStart;
    protected TextView txtDurationSinceStart;
    protected TextView txtAverageSpeedSinceStart;

    protected ListView lstSteps;

    /**
     * Null until StepsLoader finishes, and set back to null when the itinerary has no
     * instructions; updateState and onNavigationResumed check it before use.
     */
    protected ItineraryInstructionsAdapter lstStepsAdapter;
    @Inject protected AccountManager accountManager;
    @Inject protected Speecher speecher;

    @Inject protected Analytics analytics;
    @Inject protected NavigationManager navigationManager;
    @Inject protected ItineraryFeedbackClient itineraryFeedbackClient;

    public MapMainSlidingNavigationView(Context context) {
        super(context);
    }

    public MapMainSlidingNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapMainSlidingNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void init() {
        // A panel made while a navigation runs (the map screen shown again) loads its steps too.
        if (navigationManager.isNavigationStarted()) {
            new StepsLoader().execute();
        }
    }

    @Subscribe
    public void onNavigationStarted(OnNavigationStartedEvent event) {

        // The event alone is not trusted; the manager must still report a started navigation.
        if(navigationManager.isNavigationStarted()) {
            analytics.view("NavigationSlideUp");
            Analytics.goalStart("UseNavigation");

            // If no earlier loader has set lstStepsAdapter, this call returns without change; the
            // loader started below fills the list afterwards.
            updateState(navigationManager.getCurrentProgress());

            new StepsLoader().execute();
        }
    }

    @Subscribe
    public void onNavigationOffTrack(OnNavigationOffTrackEvent event) {
        // Off track, only the too-far layout stays visible, and the settings button is hidden
        // until updateState shows it again.
        layNavigationState.setVisibility(View.GONE);
        layNavigationReachArrival.setVisibility(View.GONE);
        layNavigationStateTooFar.setVisibility(View.VISIBLE);
        btnNavigationSettings.setVisibility(View.GONE);
        laySlidingNavigationHeader.setBackgroundColor(ContextCompat.getColor(appContext, R.color.nornetor_red));
    }

    @Subscribe
    public void onNavigationReachedArrival(OnNavigationReachedArrivalEvent event) {
        Logs.method(this);

        // The too-far and ending layouts keep their current visibility here; only the state layout
        // is swapped for the arrival one.
        layNavigationReachArrival.setVisibility(View.VISIBLE);
        layNavigationState.setVisibility(View.GONE);
        laySlidingNavigationHeader.setBackgroundColor(ContextCompat.getColor(appContext, R.color.nornetor_primary));
    }

    @Subscribe
    public void onNavigationStateUpdated(OnNavigationProgressUpdatedEvent event) {
        updateState(event.state);
    }

    /**
     * Preview and real progress share one path, so a preview changes the header and step list just
     * like live progress.
     */
    @Subscribe
    public void onNavigationStateForceUpdated(OnNavigationProgressPreviewEvent event) {
        updateState(event.state);
    }

    @Subscribe
    public void onNavigationResumed(OnNavigationResumedEvent event) {
        updateState(navigationManager.getCurrentProgress());
        // Nothing to refresh before the steps loader has made its adapter.
        if (lstStepsAdapter != null) {
            // Both the header and the highlighted step follow the manager's stored progress after
            // a resume.
            lstStepsAdapter.setCurrentState(navigationManager.getCurrentProgress());
            lstStepsAdapter.notifyDataSetChanged();
        }
    }

    public void updateState(NavigationProgress state) {

        Logs.method(this);

        // Needs both a progress and a loaded step list; otherwise the header text is not touched
        // either.
        if(state != null && lstStepsAdapter != null) {

            laySlidingNavigationHeader.setBackgroundColor(ContextCompat.getColor(appContext, R.color.nornetor_primary));

            // Update layout
            layNavigationState.setVisibility(View.VISIBLE);
            layNavigationReachArrival.setVisibility(View.GONE);
            layNavigationEnding.setVisibility(View.GONE);
            layNavigationStateTooFar.setVisibility(View.GONE);
            btnNavigationSettings.setVisibility(View.VISIBLE);

            txtDistance.setText(Distances.format(state.distanceToArrival));
            txtTime.setText(Durations.format(state.timeToArrival));
            txtEta.setText(DateUtils.toHoursAndMinutes(state.estimatedDateOfArrival));

            // Test equality
            boolean hadPreviousInstruction = navigationManager.getCurrentProgress() != null;
            // The incoming instruction is checked by reference (!=) against the manager's stored
            // progress, not with equals.
            boolean instructionIsDifferent = (hadPreviousInstruction) && (navigationManager.getCurrentProgress().currentInstruction != state.currentInstruction);
            boolean arrivalIsNear = (hadPreviousInstruction) && (state.distanceToArrival < 30);

            // The step list is redrawn when there is no stored progress, when the instruction
            // object changed, or when distanceToArrival is below 30. Example: same instruction at
            // 25 still redraws; same instruction at 120 does not.
            if ((!hadPreviousInstruction) || (instructionIsDifferent) || arrivalIsNear) {
                lstStepsAdapter.setCurrentState(state);
                lstStepsAdapter.notifyDataSetChanged();
            }

        }
    }

    public void recalculate() {
        bus.post(new RecalculateNavigationEvent());
    }

    /**
     * The popup is anchored to the clicked view v and rebuilt on each click.
     */
    public void displayNavigationSettings(View v) {

        analytics.click("NavigationSettings");

        // Create popup
        PopupMenu popup = new PopupMenu(uiContext, v);

        // Inflate
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_navigation, popup.getMenu());

        // Check vibrations
        MenuItem itmVibrations = popup.getMenu().findItem(R.id.itmVibrations);
        // Check marks are read from preferences each time, so they show the value stored by the
        // last toggle.
        itmVibrations.setChecked(Prefs.getBoolean(appContext, appContext.getString(R.string.prefs_navigation_vibrations_value)));

        // Check recalculate
        MenuItem itmRecalculate = popup.getMenu().findItem(R.id.itmRecalculate);
        itmRecalculate.setChecked(Prefs.getBoolean(appContext,appContext.getString(R.string.prefs_navigation_recalculate_value)));

        // Click
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // True only for the three known items; other ids fall to default and report the
                // click as unhandled.
                boolean handled = true;

                switch (item.getItemId()) {

                    case R.id.itmSettings:
                        bus.post(new ShowFragmentEvent(SettingsNavigationFragment_.builder().build()));
                        break;

                    case R.id.itmRecalculate:
                        // Flips the stored value; nothing else is told here, and the new state
                        // shows on the next popup.
                        boolean recalculateEnabled = !Prefs.getBoolean(appContext,appContext.getString(R.string.prefs_navigation_recalculate_value));
                        Prefs.editBoolean(appContext, appContext.getString(R.string.prefs_navigation_recalculate_value), recalculateEnabled);
                        break;

                    case R.id.itmVibrations:
                        // Same flip as above, written as a comparison with false.
                        boolean vibrationsEnabled = Prefs.getBoolean(appContext,appContext.getString(R.string.prefs_navigation_vibrations_value)) == false;
                        Prefs.editBoolean(appContext, appContext.getString(R.string.prefs_navigation_vibrations_value), vibrationsEnabled);
                        break;

                    default:
                        handled = false;
                        break;
                }

                return handled;
            }
        });

        popup.show();
    }

    public void stopNavigation() {
        analytics.click("NavigationCancel");
        bus.post(new StopNavigationEvent());
    }

    public void shareItinerary() {
        analytics.click("NavigationShare");
        IncentiveUtils.launchShareItinerary(uiContext, navigationManager.getCurrentItinerary());
    }

    public void sendItineraryFeedback() {
        analytics.click("NavigationbadFeedback");

        // The notice is shown, but the method goes on to build and show the feedback dialog.
        if (!Internet.isAvailable(appContext)) {
            Dialogs.notifyInternetNeeded(uiContext);
        }

        // Create dialog
        final MaterialDialog dialog = new MaterialDialog.Builder(uiContext)
                .title(appContext.getString(R.string.itinerary_issue_on_itinerary))
                .customView(R.layout.dlg_itinerary_feedback, true)
                .positiveText(R.string.common_send)
                .negativeText(R.string.common_cancel)
                .theme(Theme.LIGHT)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // Read content
                        EditText edtDescription = dialog.getCustomView().findViewById(R.id.edtDescription);
                        EditText edtEmail = dialog.getCustomView().findViewById(R.id.edtEmail);

                        String description = edtDescription.getText().toString();
                        String email = edtEmail.getText().toString();

                        // The report is tied to the itinerary the manager holds when Send is
                        // pressed; the result is only shown as a toast.
                        itineraryFeedbackClient.sendItineraryFeedback(navigationManager.getCurrentItinerary().id, description, email, new NornetorCallback<ItineraryFeedback>() {

                                    @Override
                                    public void onSuccess(ItineraryFeedback feedback) {
                                        Toasts.ok(uiContext, R.string.reports_sent);
                                    }

                                    @Override
                                    public void onFailure(ClientFailure failure) {
                                        Toasts.error(uiContext, R.string.error_unknown);
                                    }
                                }
                        );
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                }).build();


        // Listen to changes
        final View positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        ViewGroup layEmail = dialog.getCustomView().findViewById(R.id.layEmail);
        final EditText edtDescription = dialog.getCustomView().findViewById(R.id.edtDescription);
        final EditText edtEmail = dialog.getCustomView().findViewById(R.id.edtEmail);

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Whitespace-only text trims to length 0, so a description of spaces keeps Send
                // disabled.
                boolean descriptionIsOk = edtDescription.getText().toString().trim().length() > 0;

                String email = edtEmail.getText().toString().trim();
                // A signed-in user needs no email; otherwise the trimmed email must be non-empty
                // and pass Emails.isValid.
                boolean emailIsOk = (accountManager.isUserConnected()) || (email.length() > 0 && Emails.isValid(email));

                positiveAction.setEnabled(descriptionIsOk && emailIsOk);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };

        edtDescription.addTextChangedListener(textWatcher);
        edtEmail.addTextChangedListener(textWatcher);

        if(accountManager.isUserConnected()) {
            // Hidden for signed-in users, matching the emailIsOk rule that ignores the email for
            // them.
            layEmail.setVisibility(GONE);
        }

        // Show dialog
        dialog.show();
        // The watcher runs only on edits, so Send starts disabled until an edit makes both checks
        // pass.
        positiveAction.setEnabled(false); // Disabled by default
    }

    /**
     * Parameters are unused; the work reads the itinerary from navigationManager, and the result
     * is published on the main thread.
     */
    private class StepsLoader extends AsyncTask<String, Void, ItineraryInstructionsAdapter> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ItineraryInstructionsAdapter doInBackground(String... params) {

            // Built from the manager's current itinerary at run time, so a navigation switched
            // before the task runs gives that one's steps.
            List<ItineraryInstruction> items = ItineraryUtils.getAllSectionsInstructions(navigationManager.getCurrentItinerary());
            if(items != null) {
                return new ItineraryInstructionsAdapter(uiContext, navigationManager.getCurrentItinerary(), items, null);
            } else {
                // No instructions gives no adapter; onPostExecute still stores this null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ItineraryInstructionsAdapter result) {
            // Stored before the null check, so an empty result also clears any adapter left from
            // an earlier run.
            lstStepsAdapter = result;
            // Navigation mode is switched on before the adapter is attached to the list; with no
            // instructions there is no adapter.
            if (lstStepsAdapter != null) {
                lstStepsAdapter.enableNavigationMode();
                lstSteps.setAdapter(result);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
