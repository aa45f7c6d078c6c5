/*
 * Request body for claiming an activity benefit; mobile and youkuActivityType are required when
 * validated, and chained setters return the object.
 */
package com.zennerix.adscounter.youku.model;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class OrderDto {
    @NotBlank(message = "手机号不能为空")
    private String mobile;
    private String uid;
    private String bxmId;
    private String bxmActivityId;
    @NotNull(message = "youkuActivityType不能为空")
    private Integer youkuActivityType;
    private String strategy;
}
