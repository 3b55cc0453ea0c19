/*
 * Builds ViewModel instances from a class-to-Provider map that is given at construction and only
 * read after that. A request is matched by exact class first, then by any registered subtype, and
 * the chosen Provider's get() creates the instance.
 */
package com.talvivan.ovconfig.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Provider;

public class ViewModelFactory implements ViewModelProvider.Factory {
  private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

  public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
    this.creators = creators;
  }

  @Override
  public <T extends ViewModel> T create(Class<T> modelClass) {
    // An exact key hit skips the scan, so a class registered directly wins over its subtypes.
    Provider<ViewModel> creator = creators.get(modelClass);

    // Fall back to the first registered creator whose class is a subtype of the requested one
    if (creator == null) {
      for (Map.Entry<Class<? extends ViewModel>, Provider<ViewModel>> entry : creators.entrySet()) {
        // Asking for a base class B when only subclass S is registered returns S's provider. With
        // several matching subtypes, the map's iteration order decides which one is used.
        if (modelClass.isAssignableFrom(entry.getKey())) {
          creator = entry.getValue();
          break;
        }
      }
    }

    if (creator == null) {
      throw new IllegalArgumentException("unknown model class " + modelClass);
    }

    try {
      // The cast is unchecked; only the map's contents tie each provider to its key.
      return (T) creator.get();
    } catch (Exception e) {
      // Any failure from the provider is rethrown unchecked, with the original exception as the
      // cause.
      throw new RuntimeException(e);
    }
  }
}
