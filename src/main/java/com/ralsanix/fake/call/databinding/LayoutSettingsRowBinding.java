/*
 * Binds layout_settings_row, a LinearLayout root holding one TextView; FragmentCallBinding binds
 * it through its layoutSettings include.
 */
package com.ralsanix.fake.call.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ralsanix.fake.call.R;

/**
 * Holds the views of layout_settings_row. Every field is non-null because bind() throws if any is absent.
 */
public final class LayoutSettingsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a TextView, so the cast in bind() fails if the view with this id is some other kind.
   */
  @NonNull
  public final TextView LtSettings;

  private LayoutSettingsRowBinding(@NonNull LinearLayout rootView, @NonNull TextView LtSettings) {
    this.rootView = rootView;
    this.LtSettings = LtSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSettingsRowBinding bind(@NonNull View rootView) {
    // With a single lookup, LtSettings is the only id that can reach the exception.
    int id;
    missingId: {
      id = R.id.LtSettings;
      TextView LtSettings = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (LtSettings == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the row's root is not a LinearLayout.
      return new LayoutSettingsRowBinding((LinearLayout) rootView, LtSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
