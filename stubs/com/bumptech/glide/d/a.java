package com.bumptech.glide.d;

import com.bumptech.glide.f_2;

/**
 * Stand-in for Glide's module interface, under the shrunk names its callers use: a module
 * adjusts the builder before Glide is built.
 */
public interface a {
    void a(f_2 builder);
}
