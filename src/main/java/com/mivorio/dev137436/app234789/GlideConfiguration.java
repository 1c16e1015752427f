package com.mivorio.dev137436.app234789;

import com.bumptech.glide.f_2;

public class GlideConfiguration implements com.bumptech.glide.d.a {
	@Override
	public final void a(f_2 builder) {
		// PREFER_ARGB_8888 asks Glide for 4-byte pixels with alpha, using more memory than
		// RGB_565.
		builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
	}
}
