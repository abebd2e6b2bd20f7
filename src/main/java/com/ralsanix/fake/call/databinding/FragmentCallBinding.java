/*
 * Binds the fragment_call layout: a ScrollView root with one Button and five included sub-layouts,
 * each wrapped in its own binding. bind() finds every view by id in a fixed order. For an included
 * layout, it calls that layout's own bind() on the found view straight away, so the whole nested
 * tree is checked in one pass. LtEdit in turn binds a contact block, which makes three levels. A
 * missing view at any depth throws and names its id, and inflate() creates the tree and defers to
 * bind().
 */
package com.ralsanix.fake.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ralsanix.fake.call.R;

/**
 * Holds the views of fragment_call. Every field is non-null because bind() throws if any is absent.
 */
public final class FragmentCallBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * These are nested bindings, not raw views, so views inside an include are reached through them,
   * for example LtEdit.layout2.
   */
  @NonNull
  public final LayoutEditBinding LtEdit;

  @NonNull
  public final LayoutDeviceBinding LtTest;

  @NonNull
  public final Button btCall;

  @NonNull
  public final LayoutSettingsRowBinding layoutSettings;

  @NonNull
  public final LayoutTimeBinding layoutTime;

  @NonNull
  public final LayoutVoiceBinding layoutVoice;

  private FragmentCallBinding(@NonNull ScrollView rootView, @NonNull LayoutEditBinding LtEdit,
      @NonNull LayoutDeviceBinding LtTest, @NonNull Button btCall,
      @NonNull LayoutSettingsRowBinding layoutSettings, @NonNull LayoutTimeBinding layoutTime,
      @NonNull LayoutVoiceBinding layoutVoice) {
    this.rootView = rootView;
    this.LtEdit = LtEdit;
    this.LtTest = LtTest;
    this.btCall = btCall;
    this.layoutSettings = layoutSettings;
    this.layoutTime = layoutTime;
    this.layoutVoice = layoutVoice;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attachment, so the caller attaches getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and attaches below only on request; attachToParent true with a
    // null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCallBinding bind(@NonNull View rootView) {
    // Tracks the id being checked, so a failed lookup leaves the missing id here for the message
    // below.
    int id;
    missingId: {
      id = R.id.LtEdit;
      View LtEdit = ViewBindings.findChildViewById(rootView, id);
      if (LtEdit == null) {
        break missingId;
      }
      // The nested bind throws with its own missing id before the lookups below run, so the
      // reported id may belong to the include rather than to this layout.
      LayoutEditBinding binding_LtEdit = LayoutEditBinding.bind(LtEdit);

      id = R.id.LtTest;
      View LtTest = ViewBindings.findChildViewById(rootView, id);
      if (LtTest == null) {
        break missingId;
      }
      LayoutDeviceBinding binding_LtTest = LayoutDeviceBinding.bind(LtTest);

      // btCall is the only plain view here. In AudioTest, clicking it after a voice is chosen
      // produces one call-history row that carries that voice.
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

      // The root cast throws ClassCastException if the layout's root is not a ScrollView.
      return new FragmentCallBinding((ScrollView) rootView, binding_LtEdit, binding_LtTest, btCall,
          binding_layoutSettings, binding_layoutTime, binding_layoutVoice);
    }
    // Turns the failing id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
