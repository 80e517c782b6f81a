/*
 * Wraps the item_fab_menu layout, whose root is a single TextView, so getRoot returns it already
 * typed. inflate builds the view, and bind only checks and casts the root, as there are no
 * children to look up.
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

public final class ItemFabMenuBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemFabMenuBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFabMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFabMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_fab_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFabMenuBinding bind(@NonNull View rootView) {
    // Without this check the cast would accept null and the holder would keep a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a TextView.
    return new ItemFabMenuBinding((TextView) rootView);
  }
}
