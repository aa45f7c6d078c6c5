/*
 * Hands out IDs built from the pk string, an entry of Prefix.VALUES chosen by a bucket number, and
 * a zero-padded counter, all kept in one Redis hash. The field "index" holds the current bucket
 * and "id:<bucket>" holds that bucket's counter. next() reads the bucket and increments its
 * counter, and moves to the next bucket once the counter passes the reset value computed in the
 * constructor. Any exception yields a random alphanumeric string of maxLength instead.
 */
package com.zennerix.warcar.id.redis;

import com.zennerix.warcar.id.IdGenerator;

import java.util.Objects;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * <p>
 *     基于Redis的自增字符串ID生成器
 * </p>
 *
 */
public class RedisAlphanumericIdGenerator implements IdGenerator {

  private static final Logger log = LoggerFactory.getLogger(RedisAlphanumericIdGenerator.class);

  private final static String DEFAULT_HASH_KEY = "com.zennerix.warcar.alphanumericid";
  private final static int DEFAULT_MAX_LENGTH = 10;
  private final static String DEFAULT_FIELD_INDEX = "index";
  private final static String DEFAULT_FIELD_ID = "id";

  private final JedisPool jedisPool;
  private final String pk;
  // 键
  private final String hashKey;
  // 重置值
  private final long reset;
  // 字符串ID的最大长度
  private final int maxLength;

  public RedisAlphanumericIdGenerator(JedisPool jedisPool) {
    this(jedisPool, "");
  }

  /**
   * public construction.
   *
   * @param jedisPool redis连接池
   * @param pk        前置字符串
   */
  public RedisAlphanumericIdGenerator(JedisPool jedisPool, String pk) {
    this(jedisPool, pk, DEFAULT_HASH_KEY, DEFAULT_MAX_LENGTH);
  }

  /**
   * public construction.
   *
   * @param jedisPool redis连接池
   * @param pk        前置字符串
   * @param hashKey   键
   * @param maxLength 最大长度
   */
  public RedisAlphanumericIdGenerator(JedisPool jedisPool, String pk, String hashKey, int maxLength) {
    this.jedisPool = jedisPool;
    // A null pk becomes empty, so the later length calls and concatenation have a string to work
    // with.
    this.pk = Objects.isNull(pk) ? "" : pk;
    this.hashKey = hashKey;
    this.maxLength = maxLength;
    this.reset = computeResetValue(this.pk, maxLength);
    log.info("The reset value is {}", reset);
  }

  /**
   * The counter ceiling is all nines, filling what maxLength leaves after pk and
   * Prefix.getMaxLen(). For example, maxLength 10, pk "AB" and a max prefix length of 1 give
   * idLength 7 and reset 9999999.
   */
  private long computeResetValue(String pk, int maxLength) {
    int pkLength = pk.length();
    int idLength = maxLength - pkLength - Prefix.getMaxLen();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < idLength; i++) {
      sb.append('9');
    }
    // NumberUtils.toLong returns 0 on an empty or overflowing string, so pk too long gives 0 and
    // more than eighteen digits give 0.
    return NumberUtils.toLong(sb.toString());
  }

  /**
   * @return 获取字符串ID。由前置字符串+前缀+自增数字组成<br>
   * 当发生异常时，返回maxLength长度的字符串
   */
  @Override
  public String next() {
    // try-with-resources hands the connection back to the pool after each call.
    try (Jedis jedis = jedisPool.getResource()) {
      long index = 0;
      // 获取index
      String cacheIndex = jedis.hget(hashKey, DEFAULT_FIELD_INDEX);
      if (StringUtils.isBlank(cacheIndex)) {
        // 未初始化的话，初始化
        jedis.hset(hashKey, DEFAULT_FIELD_INDEX, Objects.toString(index));
      } else {
        // A stored value that is not a number parses to bucket 0.
        index = NumberUtils.toLong(cacheIndex);
      }
      // 增1
      long after = jedis.hincrBy(hashKey, DEFAULT_FIELD_ID + ":" + index, 1);
      // With reset 9999999, the counter value 10000000 moves to the next bucket, whose own counter
      // then starts from 1.
      if (after > reset) {
        // 达到最大，重置值
        index++;
        jedis.hset(hashKey, DEFAULT_FIELD_INDEX, Objects.toString(index));
        // 再次自增1
        after = jedis.hincrBy(hashKey, DEFAULT_FIELD_ID + ":" + index, 1);
      }
      String prefix = Prefix.VALUES[(int) index];
      // The padding width uses this prefix's actual length, keeping the result at maxLength while
      // the counter fits. For example, maxLength 10, empty pk, prefix "A" and counter 42 give
      // "A000000042".
      int idSize = maxLength - pk.length() - prefix.length();
      return pk + prefix + StringUtils.leftPad(Objects.toString(after), idSize, '0');
    } catch (Exception e) {
      // 异常时，返回maxLength长度的字符
      return RandomStringUtils.randomAlphanumeric(maxLength);
    }
  }
}
