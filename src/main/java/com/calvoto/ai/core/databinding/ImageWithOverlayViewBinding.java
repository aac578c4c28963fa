/*
 * Holds typed references to the views of the image_with_overlay_view layout. inflate creates the
 * layout and passes its root to bind, which looks up the ImageView and the OverlayView by ID and
 * fails at once if either is absent. bind casts the root to ConstraintLayout, so the layout's top
 * element must be one.
 */
package com.calvoto.ai.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvoto.ai.core.R;
import com.calvoto.ai.core.view.OverlayView;

public final class ImageWithOverlayViewBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView imgviewOverlay;

  public final OverlayView overlayView;

  private ImageWithOverlayViewBinding(ConstraintLayout rootView,
      ImageView imgviewOverlay, OverlayView overlayView) {
    this.rootView = rootView;
    this.imgviewOverlay = imgviewOverlay;
    this.overlayView = overlayView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ImageWithOverlayViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ImageWithOverlayViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view afterwards, so the layout root is
    // returned rather than the parent. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.image_with_overlay_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ImageWithOverlayViewBinding bind(View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves the ID of the first
    // missing view for the error message.
    missingId: {
      id = R.id.imgview_overlay;
      ImageView imgviewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imgviewOverlay == null) {
        break missingId;
      }

      id = R.id.overlayView;
      OverlayView overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      return new ImageWithOverlayViewBinding((ConstraintLayout) rootView, imgviewOverlay,
          overlayView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
