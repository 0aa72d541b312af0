/*
 * Exposes HTTP endpoints that run named logic resources through LogicService, either synchronously
 * or fire-and-forget, plus an endpoint that clears the logic and SQL caches. getRequestParams
 * turns the request body or query parameters into a JSON string. For synchronous calls, runMain
 * then executes the logic, copies any headers the logic returns onto the response, and converts
 * JSON results to plain Maps or Lists. It wraps the result in R unless the resource is a callback
 * API. The openapi variants delegate to the token-based methods once OpenApiAspect has passed the
 * resource.
 */
package com.af.v4.system.runtime.controller;

import com.af.v4.system.common.core.domain.R;
import com.af.v4.system.common.log.annotation.Log;
import com.af.v4.system.common.log.enums.BusinessType;
import com.af.v4.system.common.logic.service.LogicService;
import com.af.v4.system.common.resource.core.ResourceIndexer;
import com.af.v4.system.common.resource.mapper.LogicMapper;
import com.af.v4.system.runtime.annotation.OpenApi;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/logic")
public class LogicController {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogicController.class);
    private static final String RESPONSE_HEADER = "header";
    private static final String RESPONSE_CONTENT = "content";
    private static final String RESPONSE_VALUE = "value";
    private final LogicService logicService;
    private final LogicMapper logicMapper;

    public LogicController(LogicService logicService, LogicMapper logicMapper) {
        this.logicService = logicService;
        this.logicMapper = logicMapper;
    }

    /**
     * 运行Logic
     *
     * @param logicName 逻辑名称
     * @param values    Logic的输入参数
     * @return json格式
     */
    @Log(title = "调用Logic", businessType = BusinessType.LOGIC)
    @RequestMapping(value = "{logicName}", produces = MediaType.APPLICATION_JSON_VALUE)
    public Object run(@PathVariable("logicName") String logicName, @RequestBody(required = false) String values, HttpServletResponse response, HttpServletRequest request) {
        String params = getRequestParams(values, request);
        return runMain(logicName, params, response);
    }

    /**
     * 异步运行Logic
     *
     * @param logicName 逻辑名称
     * @param values    Logic的输入参数
     * @return json格式
     */
    @Log(title = "异步调用Logic", businessType = BusinessType.LOGIC)
    @RequestMapping(value = "/async/{logicName}", produces = MediaType.APPLICATION_JSON_VALUE)
    public Object runAsync(@PathVariable("logicName") String logicName, @RequestBody(required = false) String values, HttpServletRequest request) {
        String params = getRequestParams(values, request);
        // whenComplete only logs the outcome, so the caller always receives "ok" immediately,
        // whether the logic later succeeds or fails.
        logicService.runAsync(logicName, params).whenComplete((o, e) -> {
            if (o != null) {
                LOGGER.info("异步调用结果：{}", o);
            } else if (e != null) {
                LOGGER.error("异步调用失败", e);
            }
        });
        return R.ok("ok");
    }

    /**
     * 无token运行Logic
     *
     * @param logicName 逻辑名称
     * @param values    Logic的输入参数
     * @return json格式
     */
    @Log(title = "无token调用Logic", businessType = BusinessType.LOGIC)
    @RequestMapping(value = "/openapi/{logicName}", produces = MediaType.APPLICATION_JSON_VALUE)
    @OpenApi
    public Object runByNoToken(@PathVariable("logicName") String logicName, @RequestBody(required = false) String values, HttpServletResponse response, HttpServletRequest request) {
        // Because this is a self-call, proxy-based advice on run is not triggered again; the
        // OpenApi check applies to this method only.
        return run(logicName, values, response, request);
    }

    /**
     * 无token异步运行Logic
     *
     * @param logicName 逻辑名称
     * @param values    Logic的输入参数
     * @return json格式
     */
    @Log(title = "无token异步调用Logic", businessType = BusinessType.LOGIC)
    @RequestMapping(value = "/openapi/async/{logicName}", produces = MediaType.APPLICATION_JSON_VALUE)
    @OpenApi
    public Object runAsyncByNoToken(@PathVariable("logicName") String logicName, @RequestBody(required = false) String values, HttpServletRequest request) {
        return runAsync(logicName, values, request);
    }

    /**
     * 清理全部Logic缓存
     */
    @Log(title = "清理所有缓存", businessType = BusinessType.CLEAR_CACHE)
    @GetMapping(value = "/clearAll", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<String> clearAllCache() {
        ResourceIndexer.clearLogicCache();
        ResourceIndexer.clearSqlCache();
        return R.ok("ok");
    }

    /**
     * 处理参数
     * @param values String 输入的参数
     * @return String
     */
    private String getValues(String values, HttpServletRequest request) {
        // A body that does not literally start with "{" is wrapped as {"str": body, "header":
        // {name: value, ...}}. That covers plain text, JSON arrays, the empty string and JSON with
        // leading whitespace. For example, the body "abc" becomes {"str":"abc","header":{...}}.
        // getHeader keeps only the first value of a repeated header.
        if (!values.startsWith("{")) {
            // 字符串类型的转成json
            JSONObject paramJson = new JSONObject();
            paramJson.put("str", values);
            Enumeration<String> headerNames = request.getHeaderNames();
            if (headerNames != null) {
                JSONObject header = new JSONObject();
                while (headerNames.hasMoreElements()) {
                    String headerName = headerNames.nextElement();
                    header.put(headerName, request.getHeader(headerName));
                }
                paramJson.put("header", header);
            }
            values = paramJson.toString();
        }
        return values;
    }

    private String getRequestParams(String values, HttpServletRequest request) {
        String params;
        // 判断是否是get请求
        if (request.getMethod().equals(HttpMethod.GET.name()) && Optional.ofNullable(values).isEmpty()) {
            params = new JSONObject(request.getParameterMap()).toString();
        } else {
            // A missing body on a non-GET request is replaced by "{}" so that getValues never
            // receives null.
            params = getValues(values == null ? "{}" : values, request);
        }
        return params;
    }

    private Object runMain(String logicName, String values, HttpServletResponse response) {
        Object runResult = logicService.run(logicName, values);
        // 处理header信息
        if (runResult instanceof JSONObject object) {
            // A JSONObject holding both header and content is treated as an envelope: each header
            // entry is set on the response as a string, and only content continues. If just one of
            // the two keys is present, the object passes through unchanged.
            if (object.has(RESPONSE_HEADER) && object.has(RESPONSE_CONTENT)) {
                JSONObject paramHeader = object.getJSONObject(RESPONSE_HEADER);
                for (String key : paramHeader.keySet()) {
                    response.setHeader(key, String.valueOf(paramHeader.get(key)));
                }
                // 处理返回内容
                runResult = object.get(RESPONSE_CONTENT);
            }
        }

        // Json转成Map
        Object result;
        // JSONObject becomes a Map and JSONArray becomes a List; Maps, Collections and null are
        // kept as they are. Any other value is wrapped, so a result of 5 becomes {"value":5}.
        if (runResult instanceof JSONObject json) {
            result = json.toMap();
        } else if (runResult instanceof JSONArray array) {
            result = array.toList();
        } else if (runResult instanceof Map || runResult instanceof Collection) {
            result = runResult;
        } else if (runResult == null) {
            result = null;
        } else {
            Map<String, Object> objResult = new HashMap<>(1);
            objResult.put(RESPONSE_VALUE, runResult);
            result = objResult;
        }

        LogicMapper.LogicResource resource = logicMapper.getValue(logicName);
        // Callback resources return the converted result as it is, skipping both the status
        // handling and the R wrapper.
        if (resource.isCallbackApi()) {
            // 回调接口逻辑返回结果
            return result;
        }

        // 处理status
        if (result instanceof Map<?, ?> map && map.containsKey("status")) {
            // The status is parsed from its string form, so 200 and "200" both work; a non-numeric
            // status makes parseInt throw NumberFormatException.
            int status = Integer.parseInt(String.valueOf(map.get("status")));
            // For example, {"status":200,"data":[1]} gives R.ok([1]) and {"status":500,"msg":"x"}
            // gives R.fail(500,"x"). A 200 without data, or a non-200 without msg, falls through
            // to R.ok of the whole map.
            if (status == 200 && map.containsKey("data")) {
                // 自定义 status
                return R.ok(map.get("data"));
            }
            if (status != 200 && map.containsKey("msg")) {
                // 自定义 status 和 msg
                return R.fail(status, (String) map.get("msg"));
            }
        }

        return R.ok(result);
    }
}
