/*
 * Maps codes 1, 3 to 13 and 100 onto Mt constants through of() then getMt(); any other code, such
 * as 2, yields _OTHER.
 */
package com.zennerix.adscounter.facade.mt;

@Deprecated
public enum PanguMt {
    _OTHER(-99, Mt._OTHER),

    _1(1, Mt._400),

    _3(3, Mt._401),

    /**
     * Mt._6 and Mt._7 are also the targets of InspireMt codes 2 and 4, so an Mt alone does not
     * show which enum it came from.
     */
    _4(4, Mt._6),

    _5(5, Mt._7),

    _6(6, Mt._402),

    _7(7, Mt._10),

    _8(8, Mt._11),

    _9(9, Mt._12),

    _10(10, Mt._13),

    _11(11, Mt._14),

    _12(12, Mt._15),

    _13(13, Mt._16),

    _100(100, Mt._Rta);

    private int original;

    private Mt mt;

    PanguMt(int original, Mt mt) {
        this.original = original;
        this.mt = mt;
    }

    public int getOriginal() {
        return original;
    }

    public Mt getMt() {
        return mt;
    }

    public static PanguMt of(Integer original) {
        for (PanguMt value : values()) {
            if (original == value.getOriginal()) {
                return value;
            }
        }
        return _OTHER;
    }
}
