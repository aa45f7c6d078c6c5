/*
 * Exposes one GET endpoint under /pdd that triggers the order report query on the injected service
 * and then answers with a success result.
 */
package com.zennerix.adscounter.pdd.query.controller;

import com.zennerix.adscounter.pdd.query.service.RtbOrderService;
import com.zennerix.warcar.utils.response.ResultModel;
import com.zennerix.warcar.utils.response.ResultModelFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pdd")
public class QueryController {

    private static final Logger log = LoggerFactory.getLogger(QueryController.class);

    @Autowired
    RtbOrderService rtbOrderService;


    @GetMapping("/queryOrderReport")
    public ResultModel queryOrderReport() {
        // No value is read back from the call, so the reply carries no order data. If the call
        // throws, the success line is not reached.
        rtbOrderService.queryOrderReport();
        return ResultModelFactory.SUCCESS();
    }

}
