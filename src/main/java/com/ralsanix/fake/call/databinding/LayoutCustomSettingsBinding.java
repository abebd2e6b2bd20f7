/*
 * Binds layout_custom_settings: a LinearLayout root with fourteen named descendants, namely two
 * CheckBoxes, five LinearLayouts, one SeekBar and six TextViews. bind() checks them one by one, in
 * the same order as the fields. The first lookup that returns null ends the labeled block and
 * becomes an exception naming that id, and the binding is built only when all fourteen are found.
 * There is no inflate(), so the layout is bound only where it already sits in a parent tree, and
 * the binding holds no state beyond the view references.
 */
package com.ralsanix.fake.call.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ralsanix.fake.call.R;

/**
 * Holds the views of layout_custom_settings. Every field is non-null because bind() throws if any is absent.
 */
public final class LayoutCustomSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names are camelCase while the resource ids are snake_case; for example, cbOptionSound is
   * found under cb_option_sound.
   */
  @NonNull
  public final CheckBox cbOptionSound;

  @NonNull
  public final CheckBox cbOptionVibrate;

  @NonNull
  public final LinearLayout layoutChangeSound;

  @NonNull
  public final LinearLayout layoutOptionSound;

  @NonNull
  public final LinearLayout layoutOptionVibrate;

  @NonNull
  public final LinearLayout layoutPhoneRingTime;

  @NonNull
  public final LinearLayout layoutTalkTime;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final TextView tvRingDesc;

  @NonNull
  public final TextView tvSoundDesc;

  @NonNull
  public final TextView tvSoundStatus;

  @NonNull
  public final TextView tvTalkTimeDesc;

  @NonNull
  public final TextView tvVibrateStatus;

  @NonNull
  public final TextView tvVolumeValue;

  /**
   * Several parameters share a type, such as the six TextViews, so the call at the end of bind()
   * must list them in exactly this order; swapping two would still compile but bind the wrong
   * views.
   */
  private LayoutCustomSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbOptionSound, @NonNull CheckBox cbOptionVibrate,
      @NonNull LinearLayout layoutChangeSound, @NonNull LinearLayout layoutOptionSound,
      @NonNull LinearLayout layoutOptionVibrate, @NonNull LinearLayout layoutPhoneRingTime,
      @NonNull LinearLayout layoutTalkTime, @NonNull SeekBar seekbar, @NonNull TextView tvRingDesc,
      @NonNull TextView tvSoundDesc, @NonNull TextView tvSoundStatus,
      @NonNull TextView tvTalkTimeDesc, @NonNull TextView tvVibrateStatus,
      @NonNull TextView tvVolumeValue) {
    this.rootView = rootView;
    this.cbOptionSound = cbOptionSound;
    this.cbOptionVibrate = cbOptionVibrate;
    this.layoutChangeSound = layoutChangeSound;
    this.layoutOptionSound = layoutOptionSound;
    this.layoutOptionVibrate = layoutOptionVibrate;
    this.layoutPhoneRingTime = layoutPhoneRingTime;
    this.layoutTalkTime = layoutTalkTime;
    this.seekbar = seekbar;
    this.tvRingDesc = tvRingDesc;
    this.tvSoundDesc = tvSoundDesc;
    this.tvSoundStatus = tvSoundStatus;
    this.tvTalkTimeDesc = tvTalkTimeDesc;
    this.tvVibrateStatus = tvVibrateStatus;
    this.tvVolumeValue = tvVolumeValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomSettingsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. If tv_sound_desc is absent, for example, the nine
    // lookups before it have succeeded, and tv_sound_desc is the id left here for the message.
    int id;
    missingId: {
      id = R.id.cb_option_sound;
      CheckBox cbOptionSound = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbOptionSound == null) {
        break missingId;
      }

      id = R.id.cb_option_vibrate;
      CheckBox cbOptionVibrate = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (cbOptionVibrate == null) {
        break missingId;
      }

      // The five LinearLayouts are cast directly, so a view with one of these ids but another type
      // throws ClassCastException rather than the missing-view exception.
      id = R.id.layout_change_sound;
      LinearLayout layoutChangeSound = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutChangeSound == null) {
        break missingId;
      }

      id = R.id.layout_option_sound;
      LinearLayout layoutOptionSound = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutOptionSound == null) {
        break missingId;
      }

      id = R.id.layout_option_vibrate;
      LinearLayout layoutOptionVibrate = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutOptionVibrate == null) {
        break missingId;
      }

      id = R.id.layout_phone_ring_time;
      LinearLayout layoutPhoneRingTime = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutPhoneRingTime == null) {
        break missingId;
      }

      id = R.id.layout_talk_time;
      LinearLayout layoutTalkTime = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutTalkTime == null) {
        break missingId;
      }

      // seekbar is both the resource id and the field name, unlike the snake_case ids around it.
      id = R.id.seekbar;
      SeekBar seekbar = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.tv_ring_desc;
      TextView tvRingDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRingDesc == null) {
        break missingId;
      }

      id = R.id.tv_sound_desc;
      TextView tvSoundDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSoundDesc == null) {
        break missingId;
      }

      id = R.id.tv_sound_status;
      TextView tvSoundStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSoundStatus == null) {
        break missingId;
      }

      id = R.id.tv_talk_time_desc;
      TextView tvTalkTimeDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTalkTimeDesc == null) {
        break missingId;
      }

      id = R.id.tv_vibrate_status;
      TextView tvVibrateStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVibrateStatus == null) {
        break missingId;
      }

      id = R.id.tv_volume_value;
      TextView tvVolumeValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVolumeValue == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, and the root cast throws if the
      // layout's root is not a LinearLayout.
      return new LayoutCustomSettingsBinding((LinearLayout) rootView, cbOptionSound,
          cbOptionVibrate, layoutChangeSound, layoutOptionSound, layoutOptionVibrate,
          layoutPhoneRingTime, layoutTalkTime, seekbar, tvRingDesc, tvSoundDesc, tvSoundStatus,
          tvTalkTimeDesc, tvVibrateStatus, tvVolumeValue);
    }
    // Reached only after a break, with id still set to the lookup that failed; the message names
    // it by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
