/*
 * Supplies LinearLayout-based views with the same injected bus, contexts and loader dialog as the
 * other layout bases, all built on BaseLayoutHelper. Injection happens during construction, bus
 * registration lasts from window attach to detach, and neither happens when the view is shown in a
 * layout editor. Loader and toast calls are posted to the UI thread unless already on it.
 */
package fr.nornetor.injects.base;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;

import fr.nornetor.core.utils.Dialogs;
import fr.nornetor.core.utils.Toasts;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Inject;

/** Base of the app's LinearLayout views: see BaseLayoutHelper */
@EViewGroup
public abstract class BaseLinearLayout extends LinearLayout {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Inject
    protected AppBus bus;

    protected Context appContext;
    protected Context uiContext;

    /** The blocking loader shown by showLoader */
    protected Dialog loader;

    private BaseLayoutHelper baseHelper;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public BaseLinearLayout(Context context) {
        super(context);
        // baseInit is the last step of each constructor; uiContext keeps the construction context
        // because dialogs need it, while toasts use the application context.
        baseInit(context);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(context);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseInit(context);
    }

    private void baseInit(Context context) {
        uiContext = context;
        appContext = context.getApplicationContext();
        baseHelper = new BaseLayoutHelper(this, context);
    }

    // --- LIFECYCLE -------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // super runs first so the view is fully attached before events can reach its handlers.
        baseHelper.onAttachedToWindow(bus);
    }

    @Override
    protected void onDetachedFromWindow() {
        baseHelper.onDetachedFromWindow(bus);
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
        // Does nothing when loader is null or not showing; the field keeps its dialog, and
        // isShowingLoader reports false from then on.
        BaseLayoutHelper.dismiss(loader);
    }

    public boolean isShowingLoader() {
        return BaseLayoutHelper.isShowing(loader);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void displayToast(String message) {
        // Uses appContext rather than uiContext; the application context lasts for the whole
        // process.
        Toasts.show(appContext, message);
    }
}
