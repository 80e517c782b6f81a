/*
 * Binds the main_navigation layout: a FrameLayout root holding a background layout, a content
 * wrapper and a NavigationView. inflate builds the tree and hands its root to bind. bind resolves
 * the three children in order and throws, naming the first missing one. drawerRoot is the root
 * itself, so it always equals what getRoot returns.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.dalrolin.checkme.R;

public final class MainNavigationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout drawerBackgroundLayout;

  @NonNull
  public final FrameLayout drawerContentWrapper;

  /**
   * Not looked up by id: it is set to the root view.
   */
  @NonNull
  public final FrameLayout drawerRoot;

  @NonNull
  public final NavigationView mainActivityNavigation;

  private MainNavigationBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout drawerBackgroundLayout, @NonNull FrameLayout drawerContentWrapper,
      @NonNull FrameLayout drawerRoot, @NonNull NavigationView mainActivityNavigation) {
    this.rootView = rootView;
    this.drawerBackgroundLayout = drawerBackgroundLayout;
    this.drawerContentWrapper = drawerContentWrapper;
    this.drawerRoot = drawerRoot;
    this.mainActivityNavigation = mainActivityNavigation;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching is done below when
    // requested.
    View root = inflater.inflate(R.layout.main_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainNavigationBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // id tracks the current required lookup, so a break reports the right view.
    missingId: {
      id = R.id.drawerBackgroundLayout;
      FrameLayout drawerBackgroundLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerBackgroundLayout == null) {
        break missingId;
      }

      id = R.id.drawerContentWrapper;
      FrameLayout drawerContentWrapper = ViewBindings.findChildViewById(rootView, id);
      if (drawerContentWrapper == null) {
        break missingId;
      }

      // Taken from the root, so this step cannot go missing; it sits between lookups without
      // changing id.
      FrameLayout drawerRoot = (FrameLayout) rootView;

      id = R.id.mainActivityNavigation;
      NavigationView mainActivityNavigation = ViewBindings.findChildViewById(rootView, id);
      if (mainActivityNavigation == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new MainNavigationBinding((FrameLayout) rootView, drawerBackgroundLayout,
          drawerContentWrapper, drawerRoot, mainActivityNavigation);
    }
    // Example: if only mainActivityNavigation is absent, the two drawer layouts are found and this
    // names mainActivityNavigation.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
