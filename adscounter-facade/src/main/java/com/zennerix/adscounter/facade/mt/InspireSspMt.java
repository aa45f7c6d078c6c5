/*
 * Maps integer codes to Mt constants; of returns the constant for a code, or _OTHER when no
 * constant matches.
 */
package com.zennerix.adscounter.facade.mt;

public enum InspireSspMt {
    _OTHER(-99, Mt._OTHER),
    _1(1, Mt._6),
    _2(2, Mt._7),
    _3(3, Mt._300),
    _4(4, Mt._301),
    _5(5, Mt._302),
    _6(6, Mt._303),
    _7(7, Mt._304);

    private int original;
    private Mt mt;

    InspireSspMt(int original, Mt mt) {
        this.original = original;
        this.mt = mt;
    }

    public int getOriginal() {
        return original;
    }

    public Mt getMt() {
        return mt;
    }

    /**
     * Scans values() in order, and original must be non-null because it is unboxed for the
     * comparison; for example, of(3) gives _3 (Mt._300) and of(8) gives _OTHER.
     */
    public static InspireSspMt of(Integer original) {
        for (InspireSspMt value : values()) {
            if (original == value.getOriginal()) {
                return value;
            }
        }
        return _OTHER;
    }
}
