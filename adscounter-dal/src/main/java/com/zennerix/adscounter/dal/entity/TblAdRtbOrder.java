/*
 * Holds one order record for MyBatis-Plus persistence, with a nullable field per column and the id
 * generated by database auto-increment. Lombok writes the accessors and the equality and string
 * methods, so the class itself holds only state. The static string constants give the snake_case
 * column names, so query conditions can refer to columns without literal strings. Money amounts
 * are Double, order-side times are plain strings, and only the create and update times are Date.
 */
package com.zennerix.adscounter.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Date;

/**
 * Chained accessors make each setter return this, so new
 * TblAdRtbOrder().setOrderId(a).setStatus(1) builds a record in one expression. Equality and hash
 * code use every field, id included, so two rows with the same data but different ids are not
 * equal.
 */
@Data
@Accessors(chain = true)
@ToString
@EqualsAndHashCode
public class TblAdRtbOrder implements Serializable{

    /**
     * Fixed so that the serialized form keeps the same class version while this value stays
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
      //id
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
      //订单号
    private String orderId;
      //订单时间
    private String tradeTime;
      //收货时间
    private String receiveTime;
      //结算时间
    private String settleTime;
      //商品id
    private Integer itemId;
      //商品标题
    private String itemTitle;
      //购买商品数量
    private Integer itemNum;
      //商品类别
    private String categoryName;
      //实际花费金额(已减去その他费用)
    private Double realPayfee;
      //佣金
    private Double realCommission;
      //订单状态
    private Integer status;
      //推广编码
    private String outerCode;
      //客户的业务ID（公司的）
    private String sbid;
      //平台sbid
    private String bxmId;
      //是否已发送给平台
    private String sendBxmStaus;
      //  存入时间
    private Date createrTime;
      //  更新时间
    private Date updaterTime;
      //广告tag
    private String tagId;
      //广告id
    private String adId;

    /**
	 * id
	 */
	public static final String ID = "id";

	/**
	 * 订单号
	 */
	public static final String ORDER_ID = "order_id";

	/**
	 * 订单时间
	 */
	public static final String TRADE_TIME = "trade_time";

	/**
	 * 收货时间
	 */
	public static final String RECEIVE_TIME = "receive_time";

	/**
	 * 结算时间
	 */
	public static final String SETTLE_TIME = "settle_time";

	/**
	 * 商品id
	 */
	public static final String ITEM_ID = "item_id";

	/**
	 * 商品标题
	 */
	public static final String ITEM_TITLE = "item_title";

	/**
	 * 购买商品数量
	 */
	public static final String ITEM_NUM = "item_num";

	/**
	 * 商品类别
	 */
	public static final String CATEGORY_NAME = "category_name";

	/**
	 * 实际花费金额(已减去その他费用)
	 */
	public static final String REAL_PAYFEE = "real_payfee";

	/**
	 * 佣金
	 */
	public static final String REAL_COMMISSION = "real_commission";

	/**
	 * 订单状态
	 */
	public static final String STATUS = "status";

	/**
	 * 推广编码
	 */
	public static final String OUTER_CODE = "outer_code";

	/**
	 * 客户的业务ID（公司的）
	 */
	public static final String SBID = "sbid";

	/**
	 * 平台sbid
	 */
	public static final String BXMID = "bxm_id";

	/**
	 * 是否已发送给平台
	 */
	public static final String SEND_BXM_STAUS = "send_bxm_staus";

	/**
	 *  存入时间
	 */
	public static final String CREATER_TIME = "creater_time";

	/**
	 *  更新时间
	 */
	public static final String UPDATER_TIME = "updater_time";
}
