/*
 * Names six crop modes as plain constants with no fields or methods.
 */
package com.alnora.myapartment.gatekeeper;

public enum CropPreset {
    RECT,
    CIRCULAR,
    CUSTOMIZED_OVERLAY,
    MIN_MAX_OVERRIDE,
    SCALE_CENTER_INSIDE,
    CUSTOM,
}
