/*
 * Fills the viewModelFactory field of a CheckInTestFragment by direct assignment, so that field
 * must be visible to this package.
 */
package com.talvivan.ovconfig.device;

import com.talvivan.ovconfig.viewmodel.ViewModelFactory;

public final class CheckInTestFieldInjector {
  /**
   * Overwrites any value set before; a null factory is stored as is.
   */
  public static void injectField(CheckInTestFragment fragment, ViewModelFactory viewModelFactory) {
    fragment.viewModelFactory = viewModelFactory;
  }
}
