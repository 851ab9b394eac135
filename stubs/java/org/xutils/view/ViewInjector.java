// Stand-in for xUtils3's view injector (x.view()), written from this app's callers: fills every
// @ViewInject field of an activity, its superclasses included, with findViewById.
package org.xutils.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ViewInjector {

    /** A missing id or a view of another type is logged and leaves the field null. */
    public void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null || (field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0) {
                    continue;
                }
                View view = activity.findViewById(inject.value());
                if (view == null || !field.getType().isInstance(view)) {
                    Log.e("ViewInjector", "no " + field.getType().getSimpleName() + " for " + c.getSimpleName() + "." + field.getName());
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    Log.e("ViewInjector", "cannot set " + field.getName(), e);
                }
            }
        }
    }
}
