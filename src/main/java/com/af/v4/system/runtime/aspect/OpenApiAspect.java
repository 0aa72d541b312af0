/*
 * Before any method carrying the OpenApi annotation runs, this advice looks up the logic resource
 * named by that method's first argument. If the resource's auth flag is set, it throws a 401
 * ServiceException and the annotated method never executes.
 */
package com.af.v4.system.runtime.aspect;

import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.logic.service.LogicService;
import com.af.v4.system.runtime.annotation.OpenApi;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 接口安全切面
 *
 */
@Aspect
@Component
public class OpenApiAspect {
    private static final Logger LOGGER = LoggerFactory.getLogger(OpenApiAspect.class);
	private final LogicService logicService;

    public OpenApiAspect(LogicService logicService) {
        this.logicService = logicService;
    }

    @Before("@annotation(openApi)")
    public void doBefore(JoinPoint joinPoint, OpenApi openApi) {
        // The first argument is taken as the resource name; for the annotated controller endpoints
        // that argument is the logicName path variable.
        checkAuth(joinPoint.getArgs()[0].toString());
    }

    private void checkAuth(String resName) {
        if (logicService.getLogicResource(resName).getAuth()) {
            throw new ServiceException("非法访问接口", 401);
        }
    }
}
