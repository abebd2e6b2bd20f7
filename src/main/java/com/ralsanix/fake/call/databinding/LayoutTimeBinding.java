/*
 * Binds layout_time, a LinearLayout root holding a LinearLayout and a TextView;
 * FragmentCallBinding binds it through its layoutTime include. bind() looks up LtTime, then
 * tvTimeSet, and throws naming the first one absent.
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
 * Holds the views of layout_time. Every field is non-null because bind() throws if any is absent.
 */
public final class LayoutTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LtTime;

  @NonNull
  public final TextView tvTimeSet;

  private LayoutTimeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LtTime,
      @NonNull TextView tvTimeSet) {
    this.rootView = rootView;
    this.LtTime = LtTime;
    this.tvTimeSet = tvTimeSet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTimeBinding bind(@NonNull View rootView) {
    // Holds the id under lookup, so the exception names LtTime or tvTimeSet, whichever failed.
    int id;
    missingId: {
      id = R.id.LtTime;
      LinearLayout LtTime = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (LtTime == null) {
        break missingId;
      }

      id = R.id.tvTimeSet;
      TextView tvTimeSet = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTimeSet == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new LayoutTimeBinding((LinearLayout) rootView, LtTime, tvTimeSet);
    }
    // Converts the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
