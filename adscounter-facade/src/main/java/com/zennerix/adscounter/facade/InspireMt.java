/*
 * Maps an integer original code to its mt code through a fixed table, falling back to _OTHER (both
 * values -99) when nothing matches.
 */
package com.zennerix.adscounter.facade;

/**
 * 原始值与 mt 值的对应关系，未匹配时为 _OTHER
 */
public enum InspireMt {
    _OTHER(-99, -99),
    _1(1, 5),
    _2(2, 6),
    _3(3, 202),
    _4(4, 7),
    _5(5, 204),
    _6(6, 206),
    _7(7, 207);

    private int original;
    private int mt;

    InspireMt(int original, int mt) {
        this.original = original;
        this.mt = mt;
    }

    public int getOriginal() {
        return original;
    }

    public int getMt() {
        return mt;
    }

    public static InspireMt of(Integer original){
        for (InspireMt value : values()) {
            // Compares by unboxing, so null throws NullPointerException; for example, of(3)
            // returns _3, whose mt is 202.
            if(original == value.getOriginal()){
                return value;
            }
        }
        return _OTHER;
    }
}
