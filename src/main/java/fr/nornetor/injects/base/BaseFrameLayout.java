package fr.nornetor.injects.base;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;

import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Inject;

/**
 * Base of the app's FrameLayout views. Dependencies are injected when it is built; it receives bus
 * events while attached to a window. {@code appContext} is the application, {@code uiContext}
 * the context it was built with (the activity, for dialogs).
 */
@EViewGroup
public abstract class BaseFrameLayout extends FrameLayout {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject
    protected AppBus bus;

    protected Context appContext;
    protected Context uiContext;

    /** The blocking loader shown by showLoader */
    protected Dialog loader;

    private boolean registeredOnBus = false;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public BaseFrameLayout(Context context) {
        super(context);
        baseInit(context);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(context);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseInit(context);
    }

    private void baseInit(Context context) {
        uiContext = context;
        appContext = context.getApplicationContext();
        if (!isInEditMode()) {
            DependencyInjector.inject(context, this);
        }
    }

    // --- LIFECYCLE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode() && !registeredOnBus) {
            bus.register(this);
            registeredOnBus = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (registeredOnBus) {
            bus.unregister(this);
            registeredOnBus = false;
        }
        super.onDetachedFromWindow();
    }

    // --- UI --------------------------------------------------------------------------------------------------------------------------------------------------------- //

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showLoader() {
        hideLoader();
        loader = Dialogs.loader(uiContext);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void hideLoader() {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
    }

    public boolean isShowingLoader() {
        return loader != null && loader.isShowing();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void displayToast(String message) {
        Toasts.show(appContext, message);
    }
}
