// Stand-in for EasyHttp: lets any Activity (or none) own a request; follows the activity's own lifecycle when it has one.
package com.hjq.http.lifecycle;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public final class ActivityLifecycle implements LifecycleOwner {

    private final Lifecycle lifecycle;

    public ActivityLifecycle(Activity activity) {
        if (activity instanceof LifecycleOwner) {
            lifecycle = ((LifecycleOwner) activity).getLifecycle();
        } else {
            LifecycleRegistry registry = new LifecycleRegistry(this);
            registry.setCurrentState(Lifecycle.State.RESUMED);
            lifecycle = registry;
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
