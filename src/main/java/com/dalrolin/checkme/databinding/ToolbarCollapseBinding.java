/*
 * Inflates or wraps the toolbar_collapse layout, whose root is a CollapseAppBarLayout and is the
 * only view exposed. bind does no child lookups: it checks for null and casts, so it cannot fail
 * with a missing-ID error. The layout's root must therefore be a CollapseAppBarLayout.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalrolin.checkme.R;
import com.dalrolin.checkme.gui.widgets.CollapseAppBarLayout;

public final class ToolbarCollapseBinding implements ViewBinding {
  @NonNull
  private final CollapseAppBarLayout rootView;

  @NonNull
  public final CollapseAppBarLayout collapseAppBarLayout;

  private ToolbarCollapseBinding(@NonNull CollapseAppBarLayout rootView,
      @NonNull CollapseAppBarLayout collapseAppBarLayout) {
    this.rootView = rootView;
    this.collapseAppBarLayout = collapseAppBarLayout;
  }

  @Override
  @NonNull
  public CollapseAppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarCollapseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarCollapseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; the view joins it through addView when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.toolbar_collapse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarCollapseBinding bind(@NonNull View rootView) {
    // With no ID lookup, this explicit check is the only null handling, and its message is simply
    // the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException when the root is not a CollapseAppBarLayout.
    CollapseAppBarLayout collapseAppBarLayout = (CollapseAppBarLayout) rootView;

    // Both the root and collapseAppBarLayout hold the same view instance.
    return new ToolbarCollapseBinding((CollapseAppBarLayout) rootView, collapseAppBarLayout);
  }
}
