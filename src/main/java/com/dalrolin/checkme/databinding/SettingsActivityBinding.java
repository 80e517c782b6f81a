/*
 * Inflates or wraps the settings_activity layout, whose CoordinatorLayout root holds a FrameLayout
 * and an included toolbar. bind first finds settingsFrame, then reuses the root as settingsRoot,
 * then finds the include's view and delegates it to ToolbarBinding.bind, so the nested holder is
 * built from the same tree. A missing settingsFrame or include ends in NullPointerException naming
 * that ID; a missing toolbar inside the include fails within ToolbarBinding.bind with its own
 * message.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrolin.checkme.R;

public final class SettingsActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout settingsFrame;

  @NonNull
  public final CoordinatorLayout settingsRoot;

  @NonNull
  public final ToolbarBinding settingsToolbarInclude;

  private SettingsActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout settingsFrame, @NonNull CoordinatorLayout settingsRoot,
      @NonNull ToolbarBinding settingsToolbarInclude) {
    this.rootView = rootView;
    this.settingsFrame = settingsFrame;
    this.settingsRoot = settingsRoot;
    this.settingsToolbarInclude = settingsToolbarInclude;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; the root is added to it below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.settingsFrame;
      FrameLayout settingsFrame = ViewBindings.findChildViewById(rootView, id);
      if (settingsFrame == null) {
        break missingId;
      }

      // settingsRoot is the root view itself, so getRoot and settingsRoot return the same
      // CoordinatorLayout; the cast throws ClassCastException if the root is of another type.
      CoordinatorLayout settingsRoot = (CoordinatorLayout) rootView;

      id = R.id.settingsToolbarInclude;
      // The include's view is looked up as a plain View because its type is checked later by
      // ToolbarBinding.bind, which casts it to AppBarLayout.
      View settingsToolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (settingsToolbarInclude == null) {
        break missingId;
      }
      // An error from this call propagates unchanged; it carries the toolbar ID from the included
      // layout rather than an ID from this file.
      ToolbarBinding binding_settingsToolbarInclude = ToolbarBinding.bind(settingsToolbarInclude);

      // Reached only when every lookup succeeded, so all four constructor arguments are non-null.
      return new SettingsActivityBinding((CoordinatorLayout) rootView, settingsFrame, settingsRoot,
          binding_settingsToolbarInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
