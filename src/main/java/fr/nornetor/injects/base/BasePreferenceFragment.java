package fr.nornetor.injects.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

import fr.nornetor.core.utils.Logs;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Inject;

/**
 * Base of the settings screens. The generated subclass adds its preference XML after onCreate;
 * dependencies are injected when it is attached, and it receives bus events while its view exists.
 */
@EFragment
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject
    protected AppBus bus;

    protected Context appContext;
    protected Context uiContext;

    private boolean registeredOnBus = false;

    // --- LIFECYCLE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        uiContext = context;
        appContext = context.getApplicationContext();
        DependencyInjector.inject(context, this);
    }

    /**
     * The preferences come from addPreferencesFromResource, which the generated subclass calls.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!registeredOnBus) {
            bus.register(this);
            registeredOnBus = true;
        }
    }

    @AfterViews
    protected void baseAfterView() {
        Logs.method(this);
    }

    @Override
    public void onDestroyView() {
        if (registeredOnBus) {
            bus.unregister(this);
            registeredOnBus = false;
        }
        super.onDestroyView();
    }
}
