/*
 * Fills the viewModelFactory field of a PasswordFragment by direct assignment, so that field must
 * be visible to this package.
 */
package com.talvivan.ovconfig.device;

import com.talvivan.ovconfig.viewmodel.ViewModelFactory;

public final class PasswordFieldInjector {
  /**
   * Overwrites any value set before; a null factory is stored as is.
   */
  public static void injectField(PasswordFragment fragment, ViewModelFactory viewModelFactory) {
    fragment.viewModelFactory = viewModelFactory;
  }
}
