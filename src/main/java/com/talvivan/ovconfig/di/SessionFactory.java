package com.talvivan.ovconfig.di;

import com.talvivan.ovconfig.device.ActivityBoundFactory;
import com.talvivan.ovconfig.device.AppInjector;

/**
 * Creates the activity-level injector for the given view module.
 */
public interface SessionFactory {
    /**
     * Returns an injector bound to the given view module.
     */
    AppInjector createSession(ActivityBoundFactory viewModule);
}
