/*
 * Wraps the single TextView that makes up the dropdown popup item layout. There are no child
 * lookups, so bind only checks the root for null and casts it.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalrolin.checkme.R;

/** Binding model. */
public final class CatExposedDropdownPopupItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private CatExposedDropdownPopupItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CatExposedDropdownPopupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated unattached and then added by hand, so when attachToParent is
   * false the parent only supplies layout parameters. Passing true with a null parent fails at
   * addView with a NullPointerException.
   */
  @NonNull
  public static CatExposedDropdownPopupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cat_exposed_dropdown_popup_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatExposedDropdownPopupItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    return new CatExposedDropdownPopupItemBinding((TextView) rootView);
  }
}
