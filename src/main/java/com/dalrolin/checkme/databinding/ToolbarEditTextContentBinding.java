/*
 * Inflates the toolbar_edit_text_content layout directly into a caller-supplied parent and exposes
 * a Toolbar, a ComposeView progress view, a NoNewlineTextInputEditText and a TextInputLayout.
 * Unlike a holder with its own root, its root is the parent itself, so inflate requires a parent
 * and there is no overload without one. bind searches beneath that root for the four IDs in order
 * and throws NullPointerException naming the first one missing.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.dalrolin.checkme.R;
import com.dalrolin.checkme.gui.widgets.NoNewlineTextInputEditText;

public final class ToolbarEditTextContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ComposeView toolbarEditProgress;

  @NonNull
  public final NoNewlineTextInputEditText toolbarEditText;

  @NonNull
  public final TextInputLayout toolbarLayout;

  private ToolbarEditTextContentBinding(@NonNull View rootView, @NonNull Toolbar toolbar,
      @NonNull ComposeView toolbarEditProgress,
      @NonNull NoNewlineTextInputEditText toolbarEditText,
      @NonNull TextInputLayout toolbarLayout) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarEditProgress = toolbarEditProgress;
    this.toolbarEditText = toolbarEditText;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarEditTextContentBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check gives a null parent a clear message before the inflater is called.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This overload attaches the inflated views to the parent immediately, so the views become
    // children of parent and the result of inflate is not needed.
    inflater.inflate(R.layout.toolbar_edit_text_content, parent);
    // Binding the parent rather than an inflated root means getRoot returns the caller's
    // ViewGroup, and the lookups also reach any views with these IDs that the parent already held.
    return bind(parent);
  }

  @NonNull
  public static ToolbarEditTextContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order is toolbar, toolbarEditProgress, toolbarEditText, toolbarLayout; if only
      // toolbarEditText is absent, the message names it and toolbarLayout is never searched.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarEditProgress;
      ComposeView toolbarEditProgress = ViewBindings.findChildViewById(rootView, id);
      if (toolbarEditProgress == null) {
        break missingId;
      }

      id = R.id.toolbarEditText;
      NoNewlineTextInputEditText toolbarEditText = ViewBindings.findChildViewById(rootView, id);
      if (toolbarEditText == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      TextInputLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // rootView is kept as a plain View because any container passed to inflate may serve as the
      // root.
      return new ToolbarEditTextContentBinding(rootView, toolbar, toolbarEditProgress, toolbarEditText,
          toolbarLayout);
    }
    // id still holds the ID whose lookup returned null, which getResourceName turns into a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
