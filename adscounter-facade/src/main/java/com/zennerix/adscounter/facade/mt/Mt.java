/*
 * Maps each incoming original code to two dot codes, dotV1 and dotV2, which are fixed per
 * constant; callers look up a constant with of and read whichever dot version they need. Codes
 * that match no constant fall back to _OTHER, whose three fields are all -99.
 */
package com.zennerix.adscounter.facade.mt;

/**
 * 点位与计算映射关系
 *
 */
public enum Mt {

    /**
     * Fallback for unmatched codes; of(-99) also returns it, because it is declared first and the
     * scan stops at the first match.
     */
    _OTHER(-99, -99, -99),
    _3(3, 3001, 3301),
    _4(4, 4001, 4001),
    _5(5, 5001, 5101),
    _6(6, 6002, 6101),
    _7(7, 7102, 7102),
    _9(9, 9001, 9001),
    _10(10, 2201, 2201), // 按钮点击/卡片点击
    _11(11, 2202, 2202), // 下载
    _12(12, 2203, 2203), // 安装完成
    _13(13, 2301, 2301), // 进入落地页
    _14(14, 2302, 2302), // 落地页关闭
    _15(15, 2401, 2401), // 播放开始
    _16(16, 2402, 2402), // 播放结束
    _100(100, 12001, 12001),
    _101(101, 12002, 12002),
    _102(102, 12003, 12003),
    _103(103, 12004, 12004),
    _104(104, 12003, 12003),
    _105(105, 12004, 12004),
    _106(106, 12005, 12005),
    _107(107, 12006, 12006),
    _108(108, 12007, 12007),
    _109(109, 12008, 12008),
    _110(110, 12009, 12009),
    _111(111, 12010, 12010),
    _112(112, 12011, 12011),
    _113(113, 12012, 12012),
    _200(200, 13003, 13003),
    _201(201, 13004, 13004),
    _202(202, 13005, 13005),
    _203(203, 13008, 13008),
    _204(204, 13009, 13009),
    _205(205, 13010, 13010),
    _206(206, 13011, 13011),
    _207(207, 13012, 13012),
    _208(208, 13013, 13013),
    _209(209, 13014, 13014),
    _210(210, 13015, 13015),
    _211(211, 13016, 13016),
    _212(212, 13017, 13017),
    _213(213, 13018, 13018),
    _214(214, 13019, 13019),
    _215(215, 13020, 13020),
    _300(300, 2101, 2101), // 曝光
    _301(301, 2102, 2102), // 封面曝光
    _302(302, 2103, 2103), // 页面曝光
    _303(303, 2104, 2104), // 补能量曝光
    _304(304, 2105, 2105), // 激励窗口曝光
    _400(400, 8101, 8101),
    _401(401, 8102, 8102),
    _402(402, 8103, 8103),
    _Rta(403, 8104, 8104),  // 筛选
   _7103(7103,7103,7103),
   /**
    * These constants keep their own original code but carry -99 as both dot codes, the same values
    * that _OTHER holds.
    */
   _11102(11102,-99,-99),
   _11103(11103,-99,-99),
   _11104(11104,-99,-99),
   _11201(11201,-99,-99),
   _11202(11202,-99,-99),
   _11106(11106,-99,-99),
   _11107(11107,-99,-99),
    ;


    private int original;
    private int dotV1;
    private int dotV2;

    Mt(int original, int dotV1, int dotV2) {
        this.original = original;
        this.dotV1 = dotV1;
        this.dotV2 = dotV2;
    }

    public int getOriginal() {
        return original;
    }

    public int getDotV1() {
        return dotV1;
    }

    public int getDotV2() {
        return dotV2;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose original equals the
     * argument; for example, of(104) gives _104, whose dotV1 is 12003. The Integer is unboxed for
     * the comparison, so a null argument throws NullPointerException.
     */
    public static Mt of(Integer original) {
        for (Mt value : values()) {
            if (original == value.getOriginal()) {
                return value;
            }
        }
        return _OTHER;
    }

}
