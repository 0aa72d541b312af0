package com.af.v4.system.common.resource.mapper;

import com.af.v4.system.common.resource.core.ResourceIndexer;

import org.json.JSONObject;
import org.springframework.stereotype.Component;

/**
 * Logic资源映射：按索引 logic/logic.json 查找Logic
 */
@Component
public class LogicMapper {
    /**
     * 获取Logic资源
     *
     * @param name 逻辑名称
     * @return 索引中没有时为 null
     */
    public LogicResource getValue(String name) {
        JSONObject item = new JSONObject(ResourceIndexer.getLogic("logic.json")).optJSONObject(name);
        return item == null ? null : new LogicResource(item.optBoolean("auth"), item.optBoolean("callbackApi"));
    }

    /**
     * Logic资源：auth 为真时不能经openapi调用，callbackApi 为真时结果不包装为R
     */
    public record LogicResource(boolean auth, boolean callbackApi) {
        public boolean getAuth() {
            return auth;
        }

        public boolean isCallbackApi() {
            return callbackApi;
        }
    }
}
