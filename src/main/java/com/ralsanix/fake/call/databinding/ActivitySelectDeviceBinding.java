/*
 * Wraps the views of the activity_select_device layout: a LinearLayout root holding two Buttons, a
 * RecyclerView and a Toolbar. inflate() builds the view tree from the layout and passes it to
 * bind(). bind() looks up each child by id and either returns a binding that holds all four or
 * throws, naming the first id it could not find. Callers keep the binding, reach the views through
 * its fields, and use getRoot() as the view to show.
 */
package com.ralsanix.fake.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ralsanix.fake.call.R;

/**
 * Holds the views of activity_select_device. Every field is non-null because bind() throws if any is absent.
 */
public final class ActivitySelectDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btDone;

  @NonNull
  public final Button btPreview;

  @NonNull
  public final RecyclerView rcvDeviceList;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so bind() is the only way to create an instance, and every instance has passed all
   * four null checks.
   */
  private ActivitySelectDeviceBinding(@NonNull LinearLayout rootView, @NonNull Button btDone,
      @NonNull Button btPreview, @NonNull RecyclerView rcvDeviceList, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btDone = btDone;
    this.btPreview = btPreview;
    this.rcvDeviceList = rcvDeviceList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere; the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so parent only supplies layout params here. The
    // addView below does the attaching, and it throws if attachToParent is true while parent is
    // null.
    View root = inflater.inflate(R.layout.activity_select_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectDeviceBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so when a lookup fails and breaks out of the block,
    // id names the missing view.
    int id;
    missingId: {
      id = R.id.btDone;
      Button btDone = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btDone == null) {
        break missingId;
      }

      id = R.id.btPreview;
      Button btPreview = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btPreview == null) {
        break missingId;
      }

      id = R.id.rcvDeviceList;
      RecyclerView rcvDeviceList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rcvDeviceList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivitySelectDeviceBinding((LinearLayout) rootView, btDone, btPreview,
          rcvDeviceList, toolbar);
    }
    // getResourceName gives the full package:type/entry name of the failing id, which goes into
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
