/*
 * Binds layout_contact, a LinearLayout holding one Button and two EditTexts, and exposes them as
 * fields. It has no inflate(). It is built only by bind() on a view already in a tree, as
 * LayoutEditBinding does for its layout2 include.
 */
package com.ralsanix.fake.call.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ralsanix.fake.call.R;

/**
 * Holds the views of layout_contact. Every field is non-null because bind() throws if any is absent.
 */
public final class LayoutContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnViewContact;

  @NonNull
  public final EditText tfName;

  @NonNull
  public final EditText tfPhoneNumbers;

  private LayoutContactBinding(@NonNull LinearLayout rootView, @NonNull Button btnViewContact,
      @NonNull EditText tfName, @NonNull EditText tfPhoneNumbers) {
    this.rootView = rootView;
    this.btnViewContact = btnViewContact;
    this.tfName = tfName;
    this.tfPhoneNumbers = tfPhoneNumbers;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutContactBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so a failed lookup leaves that id for the exception message.
    int id;
    missingId: {
      // The resource is named btn_view_contact while the field is btnViewContact; the lookup uses
      // the resource name.
      id = R.id.btn_view_contact;
      Button btnViewContact = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnViewContact == null) {
        break missingId;
      }

      id = R.id.tfName;
      EditText tfName = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (tfName == null) {
        break missingId;
      }

      id = R.id.tfPhoneNumbers;
      EditText tfPhoneNumbers = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (tfPhoneNumbers == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new LayoutContactBinding((LinearLayout) rootView, btnViewContact, tfName,
          tfPhoneNumbers);
    }
    // Reports the missing view by its full resource name, which for the first lookup ends in
    // btn_view_contact.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
