/*
 * A plain View with no behaviour of its own beyond the platform View.
 */
package com.garreza.photo.activity;

import android.content.Context;
import android.view.View;

/**
 * A view laid over the collage (declared by the collage screen).
 */
public class OverlayView extends View {
    public OverlayView(Context context) {
        super(context);
    }
}
