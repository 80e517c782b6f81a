/*
 * Binds the edit-instances layout: a FrameLayout root holding date, time, parent and schedule
 * inputs, a schedule container and frame, a background frame and two buttons. bind looks up
 * fourteen views by id in a fixed order, and the first one not found ends the search with a
 * NullPointerException naming that id. The last field, editInstancesRoot, is the root itself
 * rather than a looked-up child. Several fields share a type, so only the layout ids keep them
 * apart.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MyTextInputLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.dalrolin.checkme.R;

/** Binding model. */
public final class FragmentEditInstancesBinding implements ViewBinding {
  /**
   * The root of the inflated tree. It is cast to FrameLayout only when the binding is built, and
   * getRoot and editInstancesRoot return this same object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton editInstanceCancel;

  /**
   * editInstanceDate, editInstanceParentText, editInstanceSetScheduleText and editInstanceTime are
   * all AutoCompleteTextView; nothing in the binding tells them apart except their ids.
   */
  @NonNull
  public final AutoCompleteTextView editInstanceDate;

  /**
   * Three of the input layouts are declared as MyTextInputLayout, while
   * editInstanceSetScheduleLayout is a plain TextInputLayout. The view the layout inflates for
   * each id must be assignable to the declared type, or the lookup cast fails.
   */
  @NonNull
  public final MyTextInputLayout editInstanceDateLayout;

  @NonNull
  public final LinearLayout editInstanceLayout;

  @NonNull
  public final MyTextInputLayout editInstanceParentLayout;

  @NonNull
  public final AutoCompleteTextView editInstanceParentText;

  @NonNull
  public final MaterialButton editInstanceSave;

  /**
   * This container and editInstanceLayout are both LinearLayout, so they too are told apart only
   * by id.
   */
  @NonNull
  public final LinearLayout editInstanceScheduleContainer;

  /**
   * editInstanceScheduleFrame and editInstancesBackground are both FrameLayout children, separate
   * from the FrameLayout root.
   */
  @NonNull
  public final FrameLayout editInstanceScheduleFrame;

  @NonNull
  public final TextInputLayout editInstanceSetScheduleLayout;

  @NonNull
  public final AutoCompleteTextView editInstanceSetScheduleText;

  @NonNull
  public final AutoCompleteTextView editInstanceTime;

  @NonNull
  public final MyTextInputLayout editInstanceTimeLayout;

  @NonNull
  public final FrameLayout editInstancesBackground;

  /**
   * Not searched for; bind assigns the root view itself.
   */
  @NonNull
  public final FrameLayout editInstancesRoot;

  /**
   * Private so that instances come only from bind, which checks each of the fourteen child lookups
   * for null first.
   */
  private FragmentEditInstancesBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton editInstanceCancel, @NonNull AutoCompleteTextView editInstanceDate,
      @NonNull MyTextInputLayout editInstanceDateLayout, @NonNull LinearLayout editInstanceLayout,
      @NonNull MyTextInputLayout editInstanceParentLayout,
      @NonNull AutoCompleteTextView editInstanceParentText, @NonNull MaterialButton editInstanceSave,
      @NonNull LinearLayout editInstanceScheduleContainer,
      @NonNull FrameLayout editInstanceScheduleFrame,
      @NonNull TextInputLayout editInstanceSetScheduleLayout,
      @NonNull AutoCompleteTextView editInstanceSetScheduleText,
      @NonNull AutoCompleteTextView editInstanceTime,
      @NonNull MyTextInputLayout editInstanceTimeLayout,
      @NonNull FrameLayout editInstancesBackground, @NonNull FrameLayout editInstancesRoot) {
    this.rootView = rootView;
    this.editInstanceCancel = editInstanceCancel;
    this.editInstanceDate = editInstanceDate;
    this.editInstanceDateLayout = editInstanceDateLayout;
    this.editInstanceLayout = editInstanceLayout;
    this.editInstanceParentLayout = editInstanceParentLayout;
    this.editInstanceParentText = editInstanceParentText;
    this.editInstanceSave = editInstanceSave;
    this.editInstanceScheduleContainer = editInstanceScheduleContainer;
    this.editInstanceScheduleFrame = editInstanceScheduleFrame;
    this.editInstanceSetScheduleLayout = editInstanceSetScheduleLayout;
    this.editInstanceSetScheduleText = editInstanceSetScheduleText;
    this.editInstanceTime = editInstanceTime;
    this.editInstanceTimeLayout = editInstanceTimeLayout;
    this.editInstancesBackground = editInstancesBackground;
    this.editInstancesRoot = editInstancesRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditInstancesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditInstancesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, so attaching happens only through the addView below. With
    // attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_edit_instances, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditInstancesBinding bind(@NonNull View rootView) {
    // Before each lookup, id receives the id being searched, so breaking out of the labeled block
    // leaves id on the first missing view. If editInstanceSave and editInstanceTime are both
    // absent, only editInstanceSave is reported, because it comes earlier.
    int id;
    missingId: {
      id = R.id.editInstanceCancel;
      // findChildViewById casts its result to the assigned type, so a view of the wrong class with
      // this id throws ClassCastException rather than counting as missing.
      MaterialButton editInstanceCancel = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceCancel == null) {
        break missingId;
      }

      id = R.id.editInstanceDate;
      AutoCompleteTextView editInstanceDate = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceDate == null) {
        break missingId;
      }

      id = R.id.editInstanceDateLayout;
      // The first of three lookups typed as MyTextInputLayout; a plain TextInputLayout with this
      // id would fail the cast.
      MyTextInputLayout editInstanceDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceDateLayout == null) {
        break missingId;
      }

      id = R.id.editInstanceLayout;
      LinearLayout editInstanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceLayout == null) {
        break missingId;
      }

      id = R.id.editInstanceParentLayout;
      MyTextInputLayout editInstanceParentLayout = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceParentLayout == null) {
        break missingId;
      }

      id = R.id.editInstanceParentText;
      // Searched separately from editInstanceParentLayout, so both must carry their own ids in the
      // layout.
      AutoCompleteTextView editInstanceParentText = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceParentText == null) {
        break missingId;
      }

      id = R.id.editInstanceSave;
      MaterialButton editInstanceSave = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceSave == null) {
        break missingId;
      }

      id = R.id.editInstanceScheduleContainer;
      LinearLayout editInstanceScheduleContainer = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceScheduleContainer == null) {
        break missingId;
      }

      id = R.id.editInstanceScheduleFrame;
      FrameLayout editInstanceScheduleFrame = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceScheduleFrame == null) {
        break missingId;
      }

      id = R.id.editInstanceSetScheduleLayout;
      // Declared as TextInputLayout, so any subclass of TextInputLayout with this id also binds
      // here.
      TextInputLayout editInstanceSetScheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceSetScheduleLayout == null) {
        break missingId;
      }

      id = R.id.editInstanceSetScheduleText;
      AutoCompleteTextView editInstanceSetScheduleText = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceSetScheduleText == null) {
        break missingId;
      }

      id = R.id.editInstanceTime;
      AutoCompleteTextView editInstanceTime = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceTime == null) {
        break missingId;
      }

      id = R.id.editInstanceTimeLayout;
      MyTextInputLayout editInstanceTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (editInstanceTimeLayout == null) {
        break missingId;
      }

      // The last child lookup; once it passes, every required child is known to be non-null.
      id = R.id.editInstancesBackground;
      FrameLayout editInstancesBackground = ViewBindings.findChildViewById(rootView, id);
      if (editInstancesBackground == null) {
        break missingId;
      }

      // There is no lookup here: the root doubles as editInstancesRoot, and a root that is not a
      // FrameLayout throws ClassCastException at this cast.
      FrameLayout editInstancesRoot = (FrameLayout) rootView;

      // The root argument and editInstancesRoot are the same object, cast twice.
      return new FragmentEditInstancesBinding((FrameLayout) rootView, editInstanceCancel,
          editInstanceDate, editInstanceDateLayout, editInstanceLayout, editInstanceParentLayout,
          editInstanceParentText, editInstanceSave, editInstanceScheduleContainer,
          editInstanceScheduleFrame, editInstanceSetScheduleLayout, editInstanceSetScheduleText,
          editInstanceTime, editInstanceTimeLayout, editInstancesBackground, editInstancesRoot);
    }
    // Reached only through a break, so id holds the value assigned just before the lookup that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
