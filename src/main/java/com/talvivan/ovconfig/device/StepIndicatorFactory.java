/*
 * A javax.inject Provider of StepIndicator: get passes the provider's current Context to
 * ActivityBoundFactory.createStepIndicator and returns the result, with no caching here. A null
 * result fails in Dagger's Preconditions.checkNotNull.
 */
package com.talvivan.ovconfig.device;

import android.content.Context;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StepIndicatorFactory implements Provider<StepIndicator> {
  /**
   * Holds the module whose createStepIndicator does the building; every get call uses it.
   */
  private final ActivityBoundFactory module;

  private final Provider<Context> contextProvider;

  public StepIndicatorFactory(ActivityBoundFactory module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Asks the context provider again on every call and calls createStepIndicator each time.
   */
  @Override
  public StepIndicator get() {
    return provideStepIndicator(module, contextProvider.get());
  }

  /**
   * Does the same as the constructor; neither checks its arguments for null.
   */
  public static StepIndicatorFactory create(ActivityBoundFactory module,
                                              Provider<Context> contextProvider) {
    return new StepIndicatorFactory(module, contextProvider);
  }

  /**
   * Fails with the given message rather than returning null when createStepIndicator yields null.
   */
  public static StepIndicator provideStepIndicator(ActivityBoundFactory instance, Context context) {
    return Preconditions.checkNotNull(instance.createStepIndicator(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
