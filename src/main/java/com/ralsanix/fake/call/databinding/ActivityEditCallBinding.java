/*
 * Inflates activity_edit_call and looks up its ten required child views by id. Six of them are
 * included layouts: the ad block, the edit form, the device row, the settings row, the time row
 * and the voice row. Each is wrapped in its own binding. The other four are a LinearLayout pair,
 * the call button and the toolbar. inflate always goes through bind, which checks views in field
 * order and throws with the name of the first one missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ralsanix.fake.call.R;

/**
 * Holds the views of activity_edit_call. Every field is non-null because bind() throws if any is absent.
 */
public final class ActivityEditCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutAdQuotesBinding LtAdQuotes;

  @NonNull
  public final LinearLayout LtAddFragment;

  @NonNull
  public final LayoutEditBinding LtEdit;

  @NonNull
  public final LayoutDeviceBinding LtTest;

  @NonNull
  public final LinearLayout LtTime;

  @NonNull
  public final Button btCall;

  @NonNull
  public final LayoutSettingsRowBinding layoutSettings;

  @NonNull
  public final LayoutTimeBinding layoutTime;

  @NonNull
  public final LayoutVoiceBinding layoutVoice;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The constructor is private, so only bind creates instances, after every view has been found.
   */
  private ActivityEditCallBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutAdQuotesBinding LtAdQuotes, @NonNull LinearLayout LtAddFragment,
      @NonNull LayoutEditBinding LtEdit, @NonNull LayoutDeviceBinding LtTest,
      @NonNull LinearLayout LtTime, @NonNull Button btCall,
      @NonNull LayoutSettingsRowBinding layoutSettings, @NonNull LayoutTimeBinding layoutTime,
      @NonNull LayoutVoiceBinding layoutVoice, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.LtAdQuotes = LtAdQuotes;
    this.LtAddFragment = LtAddFragment;
    this.LtEdit = LtEdit;
    this.LtTest = LtTest;
    this.LtTime = LtTime;
    this.btCall = btCall;
    this.layoutSettings = layoutSettings;
    this.layoutTime = layoutTime;
    this.layoutVoice = layoutVoice;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached; the parent, if given, only supplies layout params until it is
    // added below.
    View root = inflater.inflate(R.layout.activity_edit_call, parent, false);
    if (attachToParent) {
      // This needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditCallBinding bind(@NonNull View rootView) {
    // id always holds the id last looked up, so the throw after the block names the view that
    // failed.
    int id;
    // The labelled block lets any missing view jump straight past the return to the shared throw.
    missingId: {
      id = R.id.LtAdQuotes;
      View LtAdQuotes = ViewBindings.findChildViewById(rootView, id);
      if (LtAdQuotes == null) {
        break missingId;
      }
      // An included layout comes back as a plain View, and its own bind wraps it in a nested
      // binding.
      LayoutAdQuotesBinding binding_LtAdQuotes = LayoutAdQuotesBinding.bind(LtAdQuotes);

      id = R.id.LtAddFragment;
      LinearLayout LtAddFragment = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (LtAddFragment == null) {
        break missingId;
      }

      id = R.id.LtEdit;
      View LtEdit = ViewBindings.findChildViewById(rootView, id);
      if (LtEdit == null) {
        break missingId;
      }
      // The LtEdit view is wrapped as LayoutEditBinding; the field type follows the included
      // layout, not the id.
      LayoutEditBinding binding_LtEdit = LayoutEditBinding.bind(LtEdit);

      id = R.id.LtTest;
      View LtTest = ViewBindings.findChildViewById(rootView, id);
      if (LtTest == null) {
        break missingId;
      }
      // LtTest is bound as the device layout, LayoutDeviceBinding, despite its id.
      LayoutDeviceBinding binding_LtTest = LayoutDeviceBinding.bind(LtTest);

      id = R.id.LtTime;
      LinearLayout LtTime = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (LtTime == null) {
        break missingId;
      }

      id = R.id.btCall;
      Button btCall = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btCall == null) {
        break missingId;
      }

      id = R.id.layoutSettings;
      View layoutSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettings == null) {
        break missingId;
      }
      // The settings row include is kept as a nested LayoutSettingsRowBinding.
      LayoutSettingsRowBinding binding_layoutSettings = LayoutSettingsRowBinding.bind(layoutSettings);

      id = R.id.layoutTime;
      View layoutTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutTime == null) {
        break missingId;
      }
      LayoutTimeBinding binding_layoutTime = LayoutTimeBinding.bind(layoutTime);

      id = R.id.layoutVoice;
      View layoutVoice = ViewBindings.findChildViewById(rootView, id);
      if (layoutVoice == null) {
        break missingId;
      }
      LayoutVoiceBinding binding_layoutVoice = LayoutVoiceBinding.bind(layoutVoice);

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the cast assumes the root of the layout is a
      // LinearLayout.
      return new ActivityEditCallBinding((LinearLayout) rootView, binding_LtAdQuotes, LtAddFragment,
          binding_LtEdit, binding_LtTest, LtTime, btCall, binding_layoutSettings,
          binding_layoutTime, binding_layoutVoice, toolbar);
    }
    // getResourceName turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
