/*
 * Gives typed access to the views of the main screen, including a nested binding for an included
 * search toolbar. Both inflate overloads create the view tree and pass it to bind. bind resolves
 * fifteen children by id, reuses the CoordinatorLayout root as mainCoordinator, and wraps the
 * included toolbar view with ToolbarSearchOuterBinding.bind. It calls the private constructor only
 * when every lookup succeeds; otherwise it throws an exception naming the first id that was not
 * found.
 */
package com.dalrolin.checkme.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.dalrolin.checkme.R;
import com.dalrolin.checkme.gui.widgets.ToolbarProgress;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot and identical to mainCoordinator, because bind passes the same cast root
   * for both.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout mainAboutFrame;

  @NonNull
  public final AppBarLayout mainActivityAppBarLayout;

  @NonNull
  public final Toolbar mainActivityToolbar;

  @NonNull
  public final CalendarView mainCalendar;

  @NonNull
  public final CoordinatorLayout mainCoordinator;

  @NonNull
  public final FrameLayout mainCustomTimesFrame;

  @NonNull
  public final ComposeView mainDaysCompose;

  @NonNull
  public final FrameLayout mainDebugFrame;

  @NonNull
  public final FrameLayout mainFrame;

  @NonNull
  public final FrameLayout mainFriendListFrame;

  @NonNull
  public final FrameLayout mainNoteListFrame;

  @NonNull
  public final ToolbarProgress mainProgress;

  @NonNull
  public final FrameLayout mainProjectListFrame;

  @NonNull
  public final ComposeView mainSearchGroupListCompose;

  /**
   * Unlike the other fields this is a binding object, not a view; it wraps the view found under
   * the mainSearchInclude id.
   */
  @NonNull
  public final ToolbarSearchOuterBinding mainSearchInclude;

  @NonNull
  public final FrameLayout mainTaskListFrame;

  /**
   * Only bind calls this constructor. Argument order must match the parameter list exactly: many
   * neighbouring parameters share the type FrameLayout, so a swap would still compile but put
   * views in the wrong fields.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout mainAboutFrame, @NonNull AppBarLayout mainActivityAppBarLayout,
      @NonNull Toolbar mainActivityToolbar, @NonNull CalendarView mainCalendar,
      @NonNull CoordinatorLayout mainCoordinator, @NonNull FrameLayout mainCustomTimesFrame,
      @NonNull ComposeView mainDaysCompose, @NonNull FrameLayout mainDebugFrame,
      @NonNull FrameLayout mainFrame, @NonNull FrameLayout mainFriendListFrame,
      @NonNull FrameLayout mainNoteListFrame, @NonNull ToolbarProgress mainProgress,
      @NonNull FrameLayout mainProjectListFrame, @NonNull ComposeView mainSearchGroupListCompose,
      @NonNull ToolbarSearchOuterBinding mainSearchInclude, @NonNull FrameLayout mainTaskListFrame) {
    this.rootView = rootView;
    this.mainAboutFrame = mainAboutFrame;
    this.mainActivityAppBarLayout = mainActivityAppBarLayout;
    this.mainActivityToolbar = mainActivityToolbar;
    this.mainCalendar = mainCalendar;
    this.mainCoordinator = mainCoordinator;
    this.mainCustomTimesFrame = mainCustomTimesFrame;
    this.mainDaysCompose = mainDaysCompose;
    this.mainDebugFrame = mainDebugFrame;
    this.mainFrame = mainFrame;
    this.mainFriendListFrame = mainFriendListFrame;
    this.mainNoteListFrame = mainNoteListFrame;
    this.mainProgress = mainProgress;
    this.mainProjectListFrame = mainProjectListFrame;
    this.mainSearchGroupListCompose = mainSearchGroupListCompose;
    this.mainSearchInclude = mainSearchInclude;
    this.mainTaskListFrame = mainTaskListFrame;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets it supply layout parameters while attaching
    // happens separately below. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its id before searching, so a break leaves id holding the first
    // unresolved id in the order below. For example, if no view carries mainCalendar, the first
    // three checks pass, id stays R.id.mainCalendar, and the exception reports that name.
    missingId: {
      id = R.id.mainAboutFrame;
      FrameLayout mainAboutFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainAboutFrame == null) {
        break missingId;
      }

      id = R.id.mainActivityAppBarLayout;
      AppBarLayout mainActivityAppBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainActivityAppBarLayout == null) {
        break missingId;
      }

      id = R.id.mainActivityToolbar;
      Toolbar mainActivityToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mainActivityToolbar == null) {
        break missingId;
      }

      id = R.id.mainCalendar;
      CalendarView mainCalendar = ViewBindings.findChildViewById(rootView, id);
      if (mainCalendar == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so id is not updated and no null check is
      // needed. The cast throws ClassCastException if the layout root is another type.
      CoordinatorLayout mainCoordinator = (CoordinatorLayout) rootView;

      id = R.id.mainCustomTimesFrame;
      FrameLayout mainCustomTimesFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainCustomTimesFrame == null) {
        break missingId;
      }

      id = R.id.mainDaysCompose;
      ComposeView mainDaysCompose = ViewBindings.findChildViewById(rootView, id);
      if (mainDaysCompose == null) {
        break missingId;
      }

      id = R.id.mainDebugFrame;
      FrameLayout mainDebugFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainDebugFrame == null) {
        break missingId;
      }

      id = R.id.mainFrame;
      FrameLayout mainFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainFrame == null) {
        break missingId;
      }

      id = R.id.mainFriendListFrame;
      FrameLayout mainFriendListFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainFriendListFrame == null) {
        break missingId;
      }

      id = R.id.mainNoteListFrame;
      FrameLayout mainNoteListFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainNoteListFrame == null) {
        break missingId;
      }

      id = R.id.mainProgress;
      ToolbarProgress mainProgress = ViewBindings.findChildViewById(rootView, id);
      if (mainProgress == null) {
        break missingId;
      }

      id = R.id.mainProjectListFrame;
      FrameLayout mainProjectListFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainProjectListFrame == null) {
        break missingId;
      }

      id = R.id.mainSearchGroupListCompose;
      ComposeView mainSearchGroupListCompose = ViewBindings.findChildViewById(rootView, id);
      if (mainSearchGroupListCompose == null) {
        break missingId;
      }

      id = R.id.mainSearchInclude;
      // The include is found as a plain View first, so an absent include is reported under
      // mainSearchInclude before its contents are bound.
      View mainSearchInclude = ViewBindings.findChildViewById(rootView, id);
      if (mainSearchInclude == null) {
        break missingId;
      }
      // This call comes before the mainTaskListFrame lookup, so whatever it does with the included
      // view happens before that final check.
      ToolbarSearchOuterBinding binding_mainSearchInclude = ToolbarSearchOuterBinding.bind(mainSearchInclude);

      id = R.id.mainTaskListFrame;
      FrameLayout mainTaskListFrame = ViewBindings.findChildViewById(rootView, id);
      if (mainTaskListFrame == null) {
        break missingId;
      }

      return new ActivityMainBinding((CoordinatorLayout) rootView, mainAboutFrame,
          mainActivityAppBarLayout, mainActivityToolbar, mainCalendar, mainCoordinator,
          mainCustomTimesFrame, mainDaysCompose, mainDebugFrame, mainFrame, mainFriendListFrame,
          mainNoteListFrame, mainProgress, mainProjectListFrame, mainSearchGroupListCompose,
          binding_mainSearchInclude, mainTaskListFrame);
    }
    // Turns the integer id into its full resource name, so the message ends in something like
    // id/mainCalendar rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
