/*
 * Binds the fragment_project_filter_dialog layout, whose FrameLayout root holds a content wrapper,
 * a LinearLayout content area and a Compose host. inflate creates the tree and forwards its root
 * to bind. bind resolves the three children by id in order and throws, naming the first one that
 * is missing. projectFilterDialogRoot is filled from the root itself rather than by lookup, so it
 * and getRoot return the same object.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrolin.checkme.R;

public final class FragmentProjectFilterDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView projectFilterDialogCompose;

  @NonNull
  public final LinearLayout projectFilterDialogContentLayout;

  @NonNull
  public final FrameLayout projectFilterDialogContentWrapper;

  /**
   * Same view as rootView, assigned without an id lookup.
   */
  @NonNull
  public final FrameLayout projectFilterDialogRoot;

  private FragmentProjectFilterDialogBinding(@NonNull FrameLayout rootView,
      @NonNull ComposeView projectFilterDialogCompose,
      @NonNull LinearLayout projectFilterDialogContentLayout,
      @NonNull FrameLayout projectFilterDialogContentWrapper,
      @NonNull FrameLayout projectFilterDialogRoot) {
    this.rootView = rootView;
    this.projectFilterDialogCompose = projectFilterDialogCompose;
    this.projectFilterDialogContentLayout = projectFilterDialogContentLayout;
    this.projectFilterDialogContentWrapper = projectFilterDialogContentWrapper;
    this.projectFilterDialogRoot = projectFilterDialogRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProjectFilterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation without a parent or container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProjectFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; adding the root to it is done
    // below.
    View root = inflater.inflate(R.layout.fragment_project_filter_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProjectFilterDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // id is updated before each required lookup, so a break leaves it pointing at the view that
    // was not found.
    missingId: {
      id = R.id.projectFilterDialogCompose;
      ComposeView projectFilterDialogCompose = ViewBindings.findChildViewById(rootView, id);
      if (projectFilterDialogCompose == null) {
        break missingId;
      }

      id = R.id.projectFilterDialogContentLayout;
      LinearLayout projectFilterDialogContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (projectFilterDialogContentLayout == null) {
        break missingId;
      }

      // Looked up last of the three, so its absence is reported only when the Compose host and
      // content layout were both found.
      id = R.id.projectFilterDialogContentWrapper;
      FrameLayout projectFilterDialogContentWrapper = ViewBindings.findChildViewById(rootView, id);
      if (projectFilterDialogContentWrapper == null) {
        break missingId;
      }

      // A cast of the root, with no lookup and so no null check; a root that is not a FrameLayout
      // throws ClassCastException.
      FrameLayout projectFilterDialogRoot = (FrameLayout) rootView;

      return new FragmentProjectFilterDialogBinding((FrameLayout) rootView,
          projectFilterDialogCompose, projectFilterDialogContentLayout,
          projectFilterDialogContentWrapper, projectFilterDialogRoot);
    }
    // Reached only by break; the resource name lets the error identify the view, for example the
    // wrapper when it alone is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
