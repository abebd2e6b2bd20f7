/*
 * Binds layout_edit: a LinearLayout root with three ImageViews and an included layout_contact
 * block. bind() finds the images by id, then finds the include and binds it with
 * LayoutContactBinding.bind(), so one call yields both levels. FragmentCallBinding in turn reaches
 * this binding through its LtEdit include. A missing view at either level throws, naming its id.
 */
package com.ralsanix.fake.call.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ralsanix.fake.call.R;

/**
 * Holds the views of layout_edit. Every field is non-null because bind() throws if any is absent.
 */
public final class LayoutEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivContactImage;

  @NonNull
  public final ImageView ivDefaultImage;

  @NonNull
  public final ImageView ivRemoveImage;

  /**
   * This is the nested binding for the include; the contact views are reached as layout2.tfName,
   * layout2.tfPhoneNumbers and layout2.btnViewContact.
   */
  @NonNull
  public final LayoutContactBinding layout2;

  private LayoutEditBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivContactImage,
      @NonNull ImageView ivDefaultImage, @NonNull ImageView ivRemoveImage,
      @NonNull LayoutContactBinding layout2) {
    this.rootView = rootView;
    this.ivContactImage = ivContactImage;
    this.ivDefaultImage = ivDefaultImage;
    this.ivRemoveImage = ivRemoveImage;
    this.layout2 = layout2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEditBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup; the nested bind below reports its own ids and does not use this
    // one.
    int id;
    missingId: {
      id = R.id.ivContactImage;
      ImageView ivContactImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivContactImage == null) {
        break missingId;
      }

      id = R.id.ivDefaultImage;
      ImageView ivDefaultImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDefaultImage == null) {
        break missingId;
      }

      id = R.id.ivRemoveImage;
      ImageView ivRemoveImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivRemoveImage == null) {
        break missingId;
      }

      id = R.id.layout2;
      View layout2 = ViewBindings.findChildViewById(rootView, id);
      if (layout2 == null) {
        break missingId;
      }
      // Runs straight after the include is found, so a missing contact view throws here with that
      // inner id.
      LayoutContactBinding binding_layout2 = LayoutContactBinding.bind(layout2);

      return new LayoutEditBinding((LinearLayout) rootView, ivContactImage, ivDefaultImage,
          ivRemoveImage, binding_layout2);
    }
    // Reports the missing view of this layout by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
