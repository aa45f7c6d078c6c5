CREATE TABLE IF NOT EXISTS tbl_rtb_ratio_click (
    id                  BIGINT       NOT NULL AUTO_INCREMENT COMMENT 'id',
    position_id         VARCHAR(64)  DEFAULT NULL COMMENT '广告位',
    ad_group_id         VARCHAR(128) DEFAULT NULL COMMENT '广告组',
    app                 VARCHAR(128) DEFAULT NULL COMMENT '包名',
    action_type         VARCHAR(32)  DEFAULT NULL COMMENT '行为类型',
    is_valid_conversion TINYINT      DEFAULT NULL COMMENT '1 可用于转化回传',
    click_date          VARCHAR(10)  DEFAULT NULL COMMENT 'yyyy-MM-dd',
    click_hour          VARCHAR(2)   DEFAULT NULL COMMENT 'HH',
    click_log           TEXT         DEFAULT NULL COMMENT '点击日志 JSON',
    create_time         DATETIME     DEFAULT CURRENT_TIMESTAMP COMMENT '记录时间',
    PRIMARY KEY (id),
    KEY idx_position_date_hour (position_id, click_date, click_hour)
) DEFAULT CHARSET = utf8mb4;
