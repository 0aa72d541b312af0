package com.af.v4.system.common.log.aspect;

import com.af.v4.system.common.log.annotation.Log;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 操作日志切面：每次调用带 @Log 的方法记一行日志
 */
@Aspect
@Component
public class LogAspect {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogAspect.class);

    @Before("@annotation(log)")
    public void doBefore(Log log) {
        LOGGER.info("操作日志：{}，业务类型：{}", log.title(), log.businessType());
    }
}
