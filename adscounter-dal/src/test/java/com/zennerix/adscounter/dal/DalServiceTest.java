package com.zennerix.adscounter.dal;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zennerix.adscounter.dal.entity.TblAdRtbOrder;
import com.zennerix.adscounter.dal.entity.TblOcpxReportingLog;
import com.zennerix.adscounter.dal.entity.TblRtbConversionLog;
import com.zennerix.adscounter.dal.service.ITblAdRtbOrderService;
import com.zennerix.adscounter.dal.service.ITblOcpxReportingLogService;
import com.zennerix.adscounter.dal.service.ITblRtbConversionLogService;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.ComponentScan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Each run connects to a local MariaDB "test" schema and re-runs the three table scripts at
 * startup, because init mode is always.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/test",
        "spring.datasource.username=root",
        "spring.datasource.password=",
        "spring.sql.init.mode=always",
        "spring.sql.init.schema-locations=classpath:db/tbl_ad_rtb_order.sql,classpath:db/tbl_rtb_conversion_log.sql,"
                + "classpath:db/tbl_ocpx_reporting_log.sql"})
class DalServiceTest {

    // The nanoTime prefix makes every key of this run unique. Cleanup can then delete by prefix
    // without touching rows from other runs or other data.
    private static final String PREFIX = "dal-test-" + System.nanoTime() + "-";

    // A minimal boot context that loads only the DAL mappers and services under test.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @MapperScan("com.zennerix.adscounter.dal.mapper")
    @ComponentScan("com.zennerix.adscounter.dal.service")
    static class Config {
    }

    @Autowired
    private ITblAdRtbOrderService service;

    @Autowired
    private ITblRtbConversionLogService conversionLogService;

    @Autowired
    private ITblOcpxReportingLogService reportingLogService;

    @AfterEach
    void cleanUp() {
        // Each table is keyed by a different column, so each removal matches the prefix on its own
        // key column. likeRight matches values that start with PREFIX.
        service.remove(new QueryWrapper<TblAdRtbOrder>().likeRight(TblAdRtbOrder.ORDER_ID, PREFIX));
        conversionLogService.remove(new QueryWrapper<TblRtbConversionLog>().likeRight(TblRtbConversionLog.BXMID, PREFIX));
        reportingLogService.remove(new QueryWrapper<TblOcpxReportingLog>().likeRight(TblOcpxReportingLog.ADID, PREFIX));
    }

    @Test
    void conversionLogIsSavedAndReadBack() {
        // A whole-minute value, so the equality check does not depend on how finely the column
        // stores fractions of a second.
        LocalDateTime time = LocalDateTime.of(2026, 12, 1, 10, 30);
        TblRtbConversionLog log = new TblRtbConversionLog().setBxmid(PREFIX + "b").setRtbId("1")
                .setImeiMd5("e10adc3949ba59abbe56e057f20f883e").setRtbResMsg("ok").setTime(time);
        conversionLogService.save(log);

        TblRtbConversionLog read = conversionLogService.getById(log.getId());
        assertEquals(PREFIX + "b", read.getBxmid());
        assertEquals("e10adc3949ba59abbe56e057f20f883e", read.getImeiMd5());
        assertEquals("ok", read.getRtbResMsg());
        assertEquals(time, read.getTime());
    }

    @Test
    void reportingLogIsSavedAndReadBack() {
        TblOcpxReportingLog log = new TblOcpxReportingLog().setAdid(PREFIX + "a").setName("qczj")
                .setFeedbackUrl("http://127.0.0.1/cb?x=1").setSuccess(1).setDeviceBrand("brand");
        reportingLogService.save(log);

        TblOcpxReportingLog read = reportingLogService.getById(log.getId());
        assertEquals("qczj", read.getName());
        assertEquals("http://127.0.0.1/cb?x=1", read.getFeedbackUrl());
        assertEquals(1, read.getSuccess());
        assertEquals("brand", read.getDeviceBrand());
    }

    @Test
    void listByOrderIdsFindsTheListedOrdersAndUpdateByParamsSetsTheFlag() {
        // Order 2 is a control: it must come back unchanged after order 1 is updated.
        service.saveBatch(Arrays.asList(order("1"), order("2"), order("3")));

        // Sorted because the query gives no row order.
        List<String> found = service.listByOrderIds(Arrays.asList(PREFIX + "1", PREFIX + "3")).stream()
                .map(TblAdRtbOrder::getOrderId).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList(PREFIX + "1", PREFIX + "3"), found);

        // updateByParams returns the count of changed rows, so exactly one order must match.
        assertEquals(1, service.updateByParams(PREFIX + "1", "6"));
        TblAdRtbOrder updated = service.listByOrderIds(Arrays.asList(PREFIX + "1")).get(0);
        assertEquals("6", updated.getSendBxmStaus());
        assertNotNull(updated.getUpdaterTime());
        // The untouched order keeps a null flag, which shows the update is limited to the named
        // order.
        assertNull(service.listByOrderIds(Arrays.asList(PREFIX + "2")).get(0).getSendBxmStaus());
    }

    private static TblAdRtbOrder order(String suffix) {
        // Only orderId carries the prefix, and cleanup of this table relies on that.
        return new TblAdRtbOrder().setOrderId(PREFIX + suffix).setStatus(31).setSbid("sbid-" + suffix);
    }
}
