package com.zennerix.adscounter.vip.query;

import com.zennerix.warcar.configure.spring.SpringBootEnvironmentListener;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;

/**
 * Boots the query service, registering MyBatis mappers under the dal.mapper package and scanning
 * every component in the com.zennerix.adscounter tree, so beans from sibling modules load too.
 */
@SpringBootApplication
@MapperScan("com.zennerix.adscounter.dal.mapper")
@ComponentScan(basePackages = "com.zennerix.adscounter")
@EnableFeignClients
public class AdscounterVipQueryApplication {
    public static void main(String[] args) {
        SpringApplication vipQueryApp = new SpringApplication(AdscounterVipQueryApplication.class);
        // The environment listener must be added before run so it sees the environment-prepared
        // event; registering it afterwards would miss startup.
        vipQueryApp.addListeners(new SpringBootEnvironmentListener());
        vipQueryApp.run(args);
    }
}
