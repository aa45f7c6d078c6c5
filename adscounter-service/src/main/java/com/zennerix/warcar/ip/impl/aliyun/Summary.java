/*
 * Holds a map from Type to FileCache with Lombok accessors, and isEmpty reports a null or
 * entry-less map.
 */
package com.zennerix.warcar.ip.impl.aliyun;

import com.google.common.collect.Maps;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.apache.commons.collections.MapUtils;

@Getter
@Setter
public class Summary {

  private Map<Type, FileCache> profile = Maps.newHashMap();

  public boolean isEmpty() {
    return MapUtils.isEmpty(profile);
  }
}
