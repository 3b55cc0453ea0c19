/*
 * Fills the viewModelFactory field of a ConfigureNetworkFragment by direct assignment, so that
 * field must be visible to this package.
 */
package com.talvivan.ovconfig.device;

import com.talvivan.ovconfig.viewmodel.ViewModelFactory;

public final class ConfigureNetworkFieldInjector {
  /**
   * Overwrites any value set before; a null factory is stored as is.
   */
  public static void injectField(ConfigureNetworkFragment fragment, ViewModelFactory viewModelFactory) {
    fragment.viewModelFactory = viewModelFactory;
  }
}
