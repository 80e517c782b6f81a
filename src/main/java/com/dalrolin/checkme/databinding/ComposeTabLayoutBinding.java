/*
 * Binds a layout whose only required view is a ComposeView. Like the bottom binding, it inflates
 * into a required parent and uses that parent as the root.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBindings;

import com.dalrolin.checkme.R;

/** Binding model. */
public final class ComposeTabLayoutBinding {
  private final View rootView;

  public final ComposeView composeTabLayoutCompose;

  private ComposeTabLayoutBinding(View rootView, ComposeView composeTabLayoutCompose) {
    this.rootView = rootView;
    this.composeTabLayoutCompose = composeTabLayoutCompose;
  }

  public View getRoot() {
    return rootView;
  }

  public static ComposeTabLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout to a non-null parent, so the ComposeView
    // becomes a child of parent and bind can find it there.
    inflater.inflate(R.layout.compose_tab_layout, parent);
    return bind(parent);
  }

  public static ComposeTabLayoutBinding bind(View rootView) {
    // With a single view there is no labeled block; the constant id is used directly for both the
    // lookup and the error message.
    ComposeView composeTabLayoutCompose = ViewBindings.findChildViewById(rootView, R.id.composeTabLayoutCompose);
    if (composeTabLayoutCompose == null) {
      String missingId = rootView.getResources().getResourceName(R.id.composeTabLayoutCompose);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ComposeTabLayoutBinding(rootView, composeTabLayoutCompose);
  }
}
