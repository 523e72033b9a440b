/*
 * Gives typed access to a button, a PagerProgressIndicator and a GeneralPhotosView inside an
 * already inflated LinearLayout root. bind looks the three up by resource id in that order and
 * builds the binding only when all are present. Otherwise it throws a NullPointerException naming
 * the first missing id.
 */
package com.jaltenix.mc.ed.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.jaltenix.mc.ed.views.GeneralPhotosView;
import com.jaltenix.mc.equipment.R;
import com.jaltenix.mc.mrz.utils.PagerProgressIndicator;

/**
 * Binds the views of fragment_general_photos_step.xml.
 */
public final class FragmentGeneralPhotosStepBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final PagerProgressIndicator pagerProgressIndicator;

  @NonNull
  public final GeneralPhotosView photosView;

  private FragmentGeneralPhotosStepBinding(@NonNull LinearLayout rootView, @NonNull Button button, @NonNull PagerProgressIndicator pagerProgressIndicator, @NonNull GeneralPhotosView photosView) {
    this.rootView = rootView;
    this.button = button;
    this.pagerProgressIndicator = pagerProgressIndicator;
    this.photosView = photosView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGeneralPhotosStepBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks to the throw below while id still holds the id that failed, so the
    // message reports that child by resource name. For example, if only the photos view is absent,
    // the message names the photos view.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.pagerProgressIndicator;
      PagerProgressIndicator pagerProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerProgressIndicator == null) {
        break missingId;
      }

      id = R.id.photosView;
      GeneralPhotosView photosView = ViewBindings.findChildViewById(rootView, id);
      if (photosView == null) {
        break missingId;
      }

      // The root is only cast, so a root that is not a LinearLayout ends in ClassCastException.
      return new FragmentGeneralPhotosStepBinding((LinearLayout) rootView, button, pagerProgressIndicator, photosView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
