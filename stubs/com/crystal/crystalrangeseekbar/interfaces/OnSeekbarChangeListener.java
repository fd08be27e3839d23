// Small stand-in for the CrystalRangeSeekbar library (com.crystal.crystalrangeseekbar), written for this app from its callers.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
