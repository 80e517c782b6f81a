/*
 * Binds the collapsing toolbar layout, whose root is a CollapsingToolbarLayout; bind finds a
 * toolbar, a text view and an included search section among the root's children. The included
 * section is not exposed as a raw view: it is passed to ToolbarSearchOuterBinding.bind, so callers
 * reach its contents through a nested binding. Lookups run in a fixed order, and the first missing
 * id is reported by its resource name.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dalrolin.checkme.R;

/** Binding model. */
public final class CollapseAppBarLayoutBinding implements ViewBinding {
  @NonNull
  private final CollapsingToolbarLayout rootView;

  /**
   * A nested binding built from the view with id searchInclude, not the view itself.
   */
  @NonNull
  public final ToolbarSearchOuterBinding searchInclude;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Refers to the same object as rootView, because bind casts the root for both.
   */
  @NonNull
  public final CollapsingToolbarLayout toolbarCollapseLayout;

  @NonNull
  public final TextView toolbarCollapseText;

  private CollapseAppBarLayoutBinding(@NonNull CollapsingToolbarLayout rootView,
      @NonNull ToolbarSearchOuterBinding searchInclude, @NonNull Toolbar toolbar,
      @NonNull CollapsingToolbarLayout toolbarCollapseLayout, @NonNull TextView toolbarCollapseText) {
    this.rootView = rootView;
    this.searchInclude = searchInclude;
    this.toolbar = toolbar;
    this.toolbarCollapseLayout = toolbarCollapseLayout;
    this.toolbarCollapseText = toolbarCollapseText;
  }

  @Override
  @NonNull
  public CollapsingToolbarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollapseAppBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollapseAppBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.collapse_app_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollapseAppBarLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The nested binding is built before toolbar and toolbarCollapseText are checked, so if
      // either of those is missing it is thrown away along with the exception.
      id = R.id.searchInclude;
      View searchInclude = ViewBindings.findChildViewById(rootView, id);
      if (searchInclude == null) {
        break missingId;
      }
      ToolbarSearchOuterBinding binding_searchInclude = ToolbarSearchOuterBinding.bind(searchInclude);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // There is no lookup here: the root itself fills this field. A root that is not a
      // CollapsingToolbarLayout therefore throws ClassCastException at this cast, before
      // toolbarCollapseText is searched for.
      CollapsingToolbarLayout toolbarCollapseLayout = (CollapsingToolbarLayout) rootView;

      id = R.id.toolbarCollapseText;
      TextView toolbarCollapseText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCollapseText == null) {
        break missingId;
      }

      return new CollapseAppBarLayoutBinding((CollapsingToolbarLayout) rootView, binding_searchInclude,
          toolbar, toolbarCollapseLayout, toolbarCollapseText);
    }
    // id still holds the last id assigned, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
