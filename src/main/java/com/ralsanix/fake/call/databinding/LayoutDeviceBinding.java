/*
 * Binds layout_device, a LinearLayout holding a LinearLayout and a TextView; FragmentCallBinding
 * binds it through its LtTest include. bind() finds both views by id and throws, naming whichever
 * is absent first.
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
 * Holds the views of layout_device. Every field is non-null because bind() throws if any is absent.
 */
public final class LayoutDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LtSelectDevice;

  @NonNull
  public final TextView tvSelectedDevice;

  private LayoutDeviceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LtSelectDevice,
      @NonNull TextView tvSelectedDevice) {
    this.rootView = rootView;
    this.LtSelectDevice = LtSelectDevice;
    this.tvSelectedDevice = tvSelectedDevice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeviceBinding bind(@NonNull View rootView) {
    // Holds the id being checked, either LtSelectDevice or tvSelectedDevice, so a failure reports
    // the right one.
    int id;
    missingId: {
      id = R.id.LtSelectDevice;
      LinearLayout LtSelectDevice = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (LtSelectDevice == null) {
        break missingId;
      }

      id = R.id.tvSelectedDevice;
      TextView tvSelectedDevice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedDevice == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the included layout's root is not a
      // LinearLayout.
      return new LayoutDeviceBinding((LinearLayout) rootView, LtSelectDevice, tvSelectedDevice);
    }
    // The message gives the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
