package com.talvivan.ovconfig.di;

import com.talvivan.ovconfig.device.ActivityBoundFactory;
import com.talvivan.ovconfig.device.ActivityComponent;

/**
 * Creates the activity-level injector for the given view module.
 */
public interface AppComponent {
    /**
     * Returns an injector bound to the given view module.
     */
    ActivityComponent createActivityComponent(ActivityBoundFactory viewModule);
}
