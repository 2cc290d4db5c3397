package fr.nornetor.injects;

import android.content.Context;

import fr.nornetor.NornetorApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the injection: {@code DependencyInjector.from(context).inject(this)} hands the
 * app's Dagger component, built by the Application.
 */
public final class DependencyInjector {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    /** The component's inject(X) method found for each class injected so far */
    private static final Map<Class<?>, Method> INJECT_METHODS = new ConcurrentHashMap<>();

    private DependencyInjector() {
    }

    // --- INJECTION -------------------------------------------------------------------------------------------------------------------------------------------------- //

    public static AppComponent from(Context context) {
        return ((NornetorApplication) context.getApplicationContext()).getComponent();
    }

    /**
     * Injects a target whose static type is a base class (BaseFragment, BaseService, ...): the
     * component's inject method for the target's own class is used, or else the one of its
     * nearest superclass (a generated {@code X_} is injected as its {@code X}).
     */
    public static void inject(Context context, Object target) {
        Method method = findInjectMethod(target.getClass());
        if (method == null) {
            throw new IllegalStateException("No inject method in AppComponent for " + target.getClass().getName());
        }
        try {
            method.invoke(from(context), target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    private static Method findInjectMethod(Class<?> targetClass) {
        Method method = INJECT_METHODS.get(targetClass);
        if (method != null) {
            return method;
        }
        for (Class<?> type = targetClass; type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                method = AppComponent.class.getMethod("inject", type);
                INJECT_METHODS.put(targetClass, method);
                return method;
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        return null;
    }
}
