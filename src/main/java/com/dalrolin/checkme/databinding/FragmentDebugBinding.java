/*
 * Binds the debug screen: a NestedScrollView root whose descendants include two ComposeViews, two
 * TextViews, two Buttons and a SwitchMaterial. bind searches for these seven views in a fixed
 * order, stops at the first one that is missing and throws with that view's resource name. The
 * root is cast only when the binding is built, after every lookup has succeeded. Callers reach the
 * views through the public final fields, and the binding keeps no other state.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dalrolin.checkme.R;

/** Binding model. */
public final class FragmentDebugBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ComposeView debugCompose;

  @NonNull
  public final TextView debugData;

  @NonNull
  public final TextView debugDiffText;

  /**
   * Has the same type as debugCompose, so if the layout swapped these two ids, bind would still
   * succeed.
   */
  @NonNull
  public final ComposeView debugFeatureFlagContainer;

  @NonNull
  public final Button debugLoad;

  /**
   * Has the same type as debugLoad; only the id tells the two buttons apart.
   */
  @NonNull
  public final Button debugTick;

  @NonNull
  public final SwitchMaterial debugViewSwitch;

  /**
   * Private so that instances come only from bind, which has already checked every view for null.
   */
  private FragmentDebugBinding(@NonNull NestedScrollView rootView,
      @NonNull ComposeView debugCompose, @NonNull TextView debugData,
      @NonNull TextView debugDiffText, @NonNull ComposeView debugFeatureFlagContainer,
      @NonNull Button debugLoad, @NonNull Button debugTick, @NonNull SwitchMaterial debugViewSwitch) {
    this.rootView = rootView;
    this.debugCompose = debugCompose;
    this.debugData = debugData;
    this.debugDiffText = debugDiffText;
    this.debugFeatureFlagContainer = debugFeatureFlagContainer;
    this.debugLoad = debugLoad;
    this.debugTick = debugTick;
    this.debugViewSwitch = debugViewSwitch;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached; when attachToParent is true the view is added
    // afterwards, and a null parent then throws at addView.
    View root = inflater.inflate(R.layout.fragment_debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDebugBinding bind(@NonNull View rootView) {
    // id is updated before each lookup so that, after a break, it names the missing view. With
    // debugLoad and debugTick both missing, only debugLoad is reported, because it is searched
    // first.
    int id;
    missingId: {
      id = R.id.debugCompose;
      // The returned view is cast to the variable's type, so a view with the right id but the
      // wrong class throws ClassCastException instead of breaking out.
      ComposeView debugCompose = ViewBindings.findChildViewById(rootView, id);
      if (debugCompose == null) {
        break missingId;
      }

      id = R.id.debugData;
      TextView debugData = ViewBindings.findChildViewById(rootView, id);
      if (debugData == null) {
        break missingId;
      }

      id = R.id.debugDiffText;
      TextView debugDiffText = ViewBindings.findChildViewById(rootView, id);
      if (debugDiffText == null) {
        break missingId;
      }

      id = R.id.debugFeatureFlagContainer;
      ComposeView debugFeatureFlagContainer = ViewBindings.findChildViewById(rootView, id);
      if (debugFeatureFlagContainer == null) {
        break missingId;
      }

      id = R.id.debugLoad;
      Button debugLoad = ViewBindings.findChildViewById(rootView, id);
      if (debugLoad == null) {
        break missingId;
      }

      id = R.id.debugTick;
      Button debugTick = ViewBindings.findChildViewById(rootView, id);
      if (debugTick == null) {
        break missingId;
      }

      id = R.id.debugViewSwitch;
      SwitchMaterial debugViewSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugViewSwitch == null) {
        break missingId;
      }

      // The root is cast only here, so a wrong root type shows up only after all seven lookups
      // have passed.
      return new FragmentDebugBinding((NestedScrollView) rootView, debugCompose, debugData,
          debugDiffText, debugFeatureFlagContainer, debugLoad, debugTick, debugViewSwitch);
    }
    // getResourceName turns the int id back into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
