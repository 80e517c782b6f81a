/*
 * Binds the views of the bottom layout into one holder with six typed fields. inflate expands the
 * layout straight into a required parent and then binds that parent, so the parent becomes the
 * root and the layout's views are found among its children. bind looks each view up by id in a
 * fixed order and stops at the first one it cannot find, reporting that id by its resource name.
 * The fields are final, so a binding reflects the view tree as it was when bind ran.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalrolin.checkme.R;
import com.dalrolin.checkme.gui.widgets.MyBottomBar;

/** Binding model. */
public final class BottomBinding {
  /**
   * The container the views were found in; after inflate this is the caller's parent, not a view
   * created by the layout.
   */
  private final View rootView;

  public final MyBottomBar bottomAppBar;

  public final FloatingActionButton bottomFab;

  public final MaterialCardView bottomFabMenu;

  public final MaterialButton bottomFabMenuButton;

  public final LinearLayout bottomFabMenuList;

  public final FrameLayout bottomFabScrim;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private BottomBinding(View rootView, MyBottomBar bottomAppBar, FloatingActionButton bottomFab,
      MaterialCardView bottomFabMenu, MaterialButton bottomFabMenuButton,
      LinearLayout bottomFabMenuList, FrameLayout bottomFabScrim) {
    this.rootView = rootView;
    this.bottomAppBar = bottomAppBar;
    this.bottomFab = bottomFab;
    this.bottomFabMenu = bottomFabMenu;
    this.bottomFabMenuButton = bottomFabMenuButton;
    this.bottomFabMenuList = bottomFabMenuList;
    this.bottomFabScrim = bottomFabScrim;
  }

  public View getRoot() {
    return rootView;
  }

  /**
   * parent is required because the two-argument inflate attaches the layout to any non-null root
   * at once; a null parent fails here with the name "parent" rather than inside the inflater.
   */
  public static BottomBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.bottom, parent);
    // With a non-null root, inflate returns that root, so binding parent binds the same view the
    // inflater used.
    return bind(parent);
  }

  public static BottomBinding bind(View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id naming
    // the view that was missing. Only the first gap in this order is reported: with bottomFab and
    // bottomFabScrim both absent, only bottomFab is named.
    missingId: {
      id = R.id.bottomAppBar;
      // findChildViewById returns the view cast to the declared type, so a view with this id but
      // of another class throws ClassCastException instead of breaking out.
      MyBottomBar bottomAppBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomAppBar == null) {
        break missingId;
      }

      id = R.id.bottomFab;
      FloatingActionButton bottomFab = ViewBindings.findChildViewById(rootView, id);
      if (bottomFab == null) {
        break missingId;
      }

      id = R.id.bottomFabMenu;
      MaterialCardView bottomFabMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomFabMenu == null) {
        break missingId;
      }

      id = R.id.bottomFabMenuButton;
      MaterialButton bottomFabMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomFabMenuButton == null) {
        break missingId;
      }

      id = R.id.bottomFabMenuList;
      LinearLayout bottomFabMenuList = ViewBindings.findChildViewById(rootView, id);
      if (bottomFabMenuList == null) {
        break missingId;
      }

      id = R.id.bottomFabScrim;
      FrameLayout bottomFabScrim = ViewBindings.findChildViewById(rootView, id);
      if (bottomFabScrim == null) {
        break missingId;
      }

      // Reached only when all six lookups found a view.
      return new BottomBinding(rootView, bottomAppBar, bottomFab, bottomFabMenu, bottomFabMenuButton,
          bottomFabMenuList, bottomFabScrim);
    }
    // getResourceName gives the package:type/entry form, so a missing bottomFab is reported with a
    // name ending in ":id/bottomFab".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
