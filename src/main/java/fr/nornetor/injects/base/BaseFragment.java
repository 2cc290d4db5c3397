package fr.nornetor.injects.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.KeyboardUtils;
import fr.nornetor.core.utils.Logs;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Inject;

/**
 * Base of the app's screens. Its dependencies are injected when it is attached; it receives bus
 * events while its view exists. {@code appContext} is the application, {@code uiContext} the
 * activity (for dialogs).
 */
@EFragment
public abstract class BaseFragment extends Fragment {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject
    protected AppBus bus;

    protected Context appContext;
    protected Context uiContext;

    /** The blocking loader shown by showWaiter */
    protected Dialog waiter;

    private boolean registeredOnBus = false;

    // --- LIFECYCLE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        uiContext = context;
        appContext = context.getApplicationContext();
        DependencyInjector.inject(context, this);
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
        hideWaiter();
        super.onDestroyView();
    }

    /**
     * Back pressed while this screen is shown.
     * @return true if the screen handled it, false to let the activity go back
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * @return true while the screen is attached to a living activity and has its view
     */
    public boolean canUpdateUI() {
        return isAdded() && !isRemoving() && getActivity() != null && !getActivity().isFinishing() && getView() != null;
    }

    // --- UI --------------------------------------------------------------------------------------------------------------------------------------------------------- //

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showWaiter() {
        hideWaiter();
        if (uiContext != null) {
            waiter = Dialogs.loader(uiContext);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void hideWaiter() {
        if (waiter != null && waiter.isShowing()) {
            waiter.dismiss();
        }
        waiter = null;
    }

    /**
     * A dialog the user must close.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void alert(int messageId) {
        if (canUpdateUI()) {
            Dialogs.notify(uiContext, appContext.getString(messageId));
        }
    }

    /**
     * A short message that goes away by itself.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void inform(int messageId) {
        if (appContext != null) {
            Toasts.show(appContext, appContext.getString(messageId));
        }
    }

    @UiThread(delay = 100)
    protected void hideKeyboard() {
        if (getActivity() != null) {
            KeyboardUtils.hide(getActivity());
        }
    }
}
