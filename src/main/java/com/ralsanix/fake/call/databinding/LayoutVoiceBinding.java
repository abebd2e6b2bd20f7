/*
 * Binds layout_voice, a LinearLayout root holding a LinearLayout and a TextView;
 * FragmentCallBinding binds it through its layoutVoice include. In AudioTest, a click on
 * LtAddVoice opens the audio list, and tvAudioName then shows the chosen audio's title, or None.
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
 * Holds the views of layout_voice. Every field is non-null because bind() throws if any is absent.
 */
public final class LayoutVoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LtAddVoice;

  @NonNull
  public final TextView tvAudioName;

  private LayoutVoiceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LtAddVoice,
      @NonNull TextView tvAudioName) {
    this.rootView = rootView;
    this.LtAddVoice = LtAddVoice;
    this.tvAudioName = tvAudioName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVoiceBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the exception names LtAddVoice or tvAudioName, whichever is
    // missing first.
    int id;
    missingId: {
      id = R.id.LtAddVoice;
      LinearLayout LtAddVoice = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (LtAddVoice == null) {
        break missingId;
      }

      id = R.id.tvAudioName;
      TextView tvAudioName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAudioName == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new LayoutVoiceBinding((LinearLayout) rootView, LtAddVoice, tvAudioName);
    }
    // The message carries the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
