package com.af.v4.system.common.logic.service;

import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.resource.core.ResourceIndexer;
import com.af.v4.system.common.resource.mapper.LogicMapper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

/**
 * Logic服务：以JEXL运行 logic/&lt;name&gt;.logic，脚本可用变量 data（输入参数）与 sql（SqlService）
 */
@Service
public class LogicService {
    private final JexlEngine jexl = new JexlBuilder().permissions(new JexlPermissions.ClassPermissions(SqlService.class)).create();
    private final LogicMapper logicMapper;
    private final SqlService sqlService;

    public LogicService(LogicMapper logicMapper, SqlService sqlService) {
        this.logicMapper = logicMapper;
        this.sqlService = sqlService;
    }

    /**
     * 运行Logic：params 为JSON参数；Map结果转为JSONObject，List结果转为JSONArray，其余原样返回
     */
    public Object run(String logicName, String params) {
        getLogicResource(logicName);
        Object result = jexl.createScript(ResourceIndexer.getLogic(logicName + ".logic"), "data", "sql")
                .execute(new MapContext(), new JSONObject(params).toMap(), sqlService);
        if (result instanceof Map<?, ?> map) {
            return new JSONObject(map);
        }
        if (result instanceof List<?> list) {
            return new JSONArray(list);
        }
        return result;
    }

    /**
     * 异步运行Logic
     */
    public CompletableFuture<Object> runAsync(String logicName, String params) {
        return CompletableFuture.supplyAsync(() -> run(logicName, params));
    }

    /**
     * 获取Logic资源，索引中没有时抛出404
     */
    public LogicMapper.LogicResource getLogicResource(String logicName) {
        LogicMapper.LogicResource resource = logicMapper.getValue(logicName);
        if (resource == null) {
            throw new ServiceException("Logic不存在：" + logicName, 404);
        }
        return resource;
    }
}
