package com.zennerix.adscounter.youku.controller;

import com.zennerix.adscounter.youku.model.OrderDto;
import com.zennerix.adscounter.youku.service.OrderService;

import javax.validation.Valid;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 优酷权益领取
 */
@RestController
@RequestMapping("/youku")
public class OrderController {

    private final OrderService orderService;

    public OrderController(OrderService orderService) {
        this.orderService = orderService;
    }

    /**
     * Form fields bind to OrderDto. OrderRouteTest expects a missing mobile to give 400 with the
     * validation message, and a success to give an empty 200.
     */
    @PostMapping("/order")
    public void order(@Valid OrderDto orderDto) {
        orderService.order(orderDto);
    }
}
