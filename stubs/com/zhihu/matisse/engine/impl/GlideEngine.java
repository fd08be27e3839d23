// Small stand-in for the Matisse image picker library (com.zhihu.matisse), written for this app from its callers.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/** Names Glide as the picker's image loader; the system picker used here loads its own thumbnails. */
public class GlideEngine implements ImageEngine {
}
