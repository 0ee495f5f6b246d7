/*
 * An ImageView that can only be built from code: it has no constructor taking attributes, which
 * XML inflation needs.
 */
package com.tencent.qlauncher.theme.memory;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView that ImageCache fills.
 */
public class CacheableImageView extends ImageView {

    public CacheableImageView(Context context) {
        super(context);
    }
}
