/*
 * Inflates or wraps the toolbar_search_inner layout, whose root is a Toolbar containing an
 * EditText. bind looks up searchText beneath the root, then reuses the root as searchToolbar. When
 * searchText cannot be found, bind throws NullPointerException with its resource name, and no
 * holder is built.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrolin.checkme.R;

public final class ToolbarSearchInnerBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final EditText searchText;

  @NonNull
  public final Toolbar searchToolbar;

  private ToolbarSearchInnerBinding(@NonNull Toolbar rootView, @NonNull EditText searchText,
      @NonNull Toolbar searchToolbar) {
    this.rootView = rootView;
    this.searchText = searchText;
    this.searchToolbar = searchToolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarSearchInnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarSearchInnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes layout params only; attachToParent true adds the root afterwards and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.toolbar_search_inner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarSearchInnerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // searchText is the only ID looked up, so a failure here is the only way to reach the error
      // path.
      id = R.id.searchText;
      EditText searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      // This cast comes after the lookup, so a root that is not a Toolbar throws
      // ClassCastException only once searchText has been found.
      Toolbar searchToolbar = (Toolbar) rootView;

      // getRoot and searchToolbar return the same Toolbar instance.
      return new ToolbarSearchInnerBinding((Toolbar) rootView, searchText, searchToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
