/*
 * Binds the toolbar layout, whose root is an AppBarLayout holding one Toolbar under the id
 * toolbar1, and throws, naming that id, if it is absent.
 */
package com.ralsanix.fake.call.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.AppBarLayout;
import com.ralsanix.fake.call.R;

/**
 * Holds the views of toolbar. Every field is non-null because bind() throws if any is absent.
 */
public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * Found under id toolbar1, not toolbar, which is the id ActivitySelectDeviceBinding looks up for
   * its own Toolbar.
   */
  @NonNull
  public final Toolbar toolbar1;

  private ToolbarBinding(@NonNull AppBarLayout rootView, @NonNull Toolbar toolbar1) {
    this.rootView = rootView;
    this.toolbar1 = toolbar1;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar1;
      Toolbar toolbar1 = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar1 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not an AppBarLayout, for example when
      // the Toolbar itself is passed in.
      return new ToolbarBinding((AppBarLayout) rootView, toolbar1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
