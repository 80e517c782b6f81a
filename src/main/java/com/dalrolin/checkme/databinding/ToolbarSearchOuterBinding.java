/*
 * Inflates or wraps the toolbar_search_outer layout, whose root is a SearchToolbar and is exposed
 * as toolbar. bind checks the root for null and casts it, with no child lookups. This holder
 * therefore never reports a missing ID.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalrolin.checkme.R;
import com.dalrolin.checkme.gui.widgets.SearchToolbar;

public final class ToolbarSearchOuterBinding implements ViewBinding {
  @NonNull
  private final SearchToolbar rootView;

  @NonNull
  public final SearchToolbar toolbar;

  private ToolbarSearchOuterBinding(@NonNull SearchToolbar rootView,
      @NonNull SearchToolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public SearchToolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarSearchOuterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarSearchOuterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent sets layout params only; the view joins it through addView when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.toolbar_search_outer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarSearchOuterBinding bind(@NonNull View rootView) {
    // Without any ID lookup, this explicit check is the only null handling, and its message is
    // just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a SearchToolbar; the same object is
    // then stored as both root and toolbar.
    SearchToolbar toolbar = (SearchToolbar) rootView;

    return new ToolbarSearchOuterBinding((SearchToolbar) rootView, toolbar);
  }
}
