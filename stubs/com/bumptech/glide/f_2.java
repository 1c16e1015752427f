package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

/**
 * Stand-in for Glide's builder, under the shrunk names its callers use; only the decode format.
 */
public final class f_2 {
    /** The bitmap decode format; Glide's default is RGB_565. */
    public DecodeFormat g = DecodeFormat.PREFER_RGB_565;
}
