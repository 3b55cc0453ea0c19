/*
 * Assigns a ViewModelFactory straight into the fragment's field, so the fragment needs no
 * constructor argument or lookup for it.
 */
package com.talvivan.ovconfig.device;

import com.talvivan.ovconfig.viewmodel.ViewModelFactory;

public final class TestCompleteFieldInjector {
  /**
   * Overwrites any value set before; a null factory is stored as is.
   */
  public static void injectField(TestCompleteFragment fragment, ViewModelFactory viewModelFactory) {
    fragment.viewModelFactory = viewModelFactory;
  }
}
