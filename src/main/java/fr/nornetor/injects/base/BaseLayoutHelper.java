package fr.nornetor.injects.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import fr.nornetor.injects.DependencyInjector;
import fr.nornetor.injects.bus.AppBus;

/**
 * The body of BaseFrameLayout, BaseLinearLayout and BaseRelativeLayout (they extend different layouts): the view
 * is injected when built and receives bus events while attached to a window. Their {@code appContext} is the
 * application, {@code uiContext} the context the view was built with (the activity, for dialogs).
 */
final class BaseLayoutHelper {

    private final View view;
    private boolean registeredOnBus = false;

    /** Injects the view built with context (not in a layout editor) */
    BaseLayoutHelper(View view, Context context) {
        this.view = view;
        if (!view.isInEditMode()) {
            DependencyInjector.inject(context, view);
        }
    }

    void onAttachedToWindow(AppBus bus) {
        if (!view.isInEditMode() && !registeredOnBus) {
            bus.register(view);
            registeredOnBus = true;
        }
    }

    void onDetachedFromWindow(AppBus bus) {
        if (registeredOnBus) {
            bus.unregister(view);
            registeredOnBus = false;
        }
    }

    static boolean isShowing(Dialog loader) {
        return loader != null && loader.isShowing();
    }

    static void dismiss(Dialog loader) {
        if (isShowing(loader)) {
            loader.dismiss();
        }
    }
}
