/*
 * Exposes two GET endpoints under /tfb. Each calls RtbOrderService.queryOrderReport with its own
 * fixed integer and then replies with a success result.
 */
package com.zennerix.adscounter.vip.query.controller;

import com.zennerix.adscounter.vip.query.service.RtbOrderService;
import com.zennerix.warcar.utils.response.ResultModel;
import com.zennerix.warcar.utils.response.ResultModelFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/tfb")
public class QueryController {

    private static final Logger log= LoggerFactory.getLogger(QueryController.class);

    @Autowired
    RtbOrderService rtbOrderService;

    @GetMapping("/queryOrderReport")
    public ResultModel queryOrderReport() {
        // Whatever the service returns is discarded, so the reply is success unless this call
        // throws.
        rtbOrderService.queryOrderReport(-40);
        return ResultModelFactory.SUCCESS();
    }

    @GetMapping("/queryBeforeMonthOrderReport")
    public ResultModel queryBeforeMonthOrderReport() {
        // Same flow as queryOrderReport, differing only in the integer handed to the service.
        rtbOrderService.queryOrderReport(-41760);
        return ResultModelFactory.SUCCESS();
    }

}
