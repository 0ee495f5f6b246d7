package com.tencent.qlauncher.theme.memory;

/**
 * An image to load: mResType 3 is an asset path, 0 a URL.
 */
public class ImageRequest {
    public static final int TYPE_URL = 0;
    public static final int TYPE_ASSET = 3;

    public int mResType = -1;
    public String mResPath;
}
