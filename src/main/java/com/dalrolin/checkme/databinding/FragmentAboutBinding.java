/*
 * Binds the about screen layout, whose root is a NestedScrollView that is also exposed as
 * aboutRoot. bind does no child lookups and only casts the root.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.dalrolin.checkme.R;

/** Binding model. */
public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The same object as rootView, and so the same value that getRoot returns.
   */
  @NonNull
  public final NestedScrollView aboutRoot;

  private FragmentAboutBinding(@NonNull NestedScrollView rootView,
      @NonNull NestedScrollView aboutRoot) {
    this.rootView = rootView;
    this.aboutRoot = aboutRoot;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // Needed because the only later use of rootView is a cast, and casting null succeeds; without
    // this check a null would produce a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws ClassCastException here.
    NestedScrollView aboutRoot = (NestedScrollView) rootView;

    return new FragmentAboutBinding((NestedScrollView) rootView, aboutRoot);
  }
}
