// Small stand-in for the Matisse image picker library (com.zhihu.matisse), written for this app from its callers.
package com.zhihu.matisse.engine;

/** The image loader the picker is told to use. */
public interface ImageEngine {
}
