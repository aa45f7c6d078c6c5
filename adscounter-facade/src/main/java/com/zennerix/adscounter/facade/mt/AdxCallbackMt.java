/*
 * Maps codes 1 to 5 onto Mt constants through of() then getMt(); other codes yield _OTHER.
 */
package com.zennerix.adscounter.facade.mt;

public enum AdxCallbackMt {
    _OTHER(-99, Mt._OTHER),

    _1(1, Mt._108),

    _2(2, Mt._109),

    _3(3, Mt._110),

    _4(4, Mt._111),

    _5(5, Mt._112);

    private int original;

    private Mt mt;

    AdxCallbackMt(int original, Mt mt) {
        this.original = original;
        this.mt = mt;
    }

    public int getOriginal() {
        return original;
    }

    public Mt getMt() {
        return mt;
    }

    public static AdxCallbackMt of(Integer original) {
        for (AdxCallbackMt value : values()) {
            // The Integer argument is unboxed here, so it must not be null; of(3) returns _3,
            // whose Mt is _110.
            if (original == value.getOriginal()) {
                return value;
            }
        }
        return _OTHER;
    }
}
