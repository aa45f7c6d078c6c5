/*
 * Maps codes 1 to 7 onto Mt constants through of() then getMt(); any other code yields _OTHER,
 * whose Mt is Mt._OTHER.
 */
package com.zennerix.adscounter.facade.mt;

public enum InspireMt {
    _OTHER(-99, Mt._OTHER),

    _1(1, Mt._5),

    _2(2, Mt._6),

    _3(3, Mt._202),

    _4(4, Mt._7),

    _5(5, Mt._204),

    _6(6, Mt._206),

    _7(7, Mt._207);

    private int original;

    private Mt mt;

    InspireMt(int original, Mt mt) {
        this.original = original;
        this.mt = mt;
    }

    public int getOriginal() {
        return original;
    }

    public Mt getMt() {
        return mt;
    }

    public static InspireMt of(Integer original) {
        for (InspireMt value : values()) {
            // The scan runs in declaration order: of(3) returns _3, mapped to Mt._202, and of(8)
            // matches nothing and returns _OTHER.
            if (original == value.getOriginal()) {
                return value;
            }
        }
        return _OTHER;
    }
}
