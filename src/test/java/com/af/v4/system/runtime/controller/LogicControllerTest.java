package com.af.v4.system.runtime.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.af.v4.system.common.log.aspect.LogAspect;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * LogicController 各接口测试，Logic与SQL见 src/test/resources
 */
@SpringBootTest
@AutoConfigureMockMvc
class LogicControllerTest {
    @Autowired
    private MockMvc mvc;

    private ResultActions expect(String url, String json, String path, Object value) throws Exception {
        return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json))
                .andExpect(jsonPath(path).value(value));
    }

    private static List<ILoggingEvent> logsOf(Class<?> type) {
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.list = new CopyOnWriteArrayList<>();
        appender.start();
        ((Logger) LoggerFactory.getLogger(type)).addAppender(appender);
        return appender.list;
    }

    private void expectFail(String url, int code, String msg) throws Exception {
        expect(url, "{}", "$.code", code).andExpect(jsonPath("$.msg").value(msg));
    }

    @Test
    void runWithJsonBody() throws Exception {
        expect("/logic/hello", "{\"name\":\"张三\"}", "$.data.greeting", "Hello, 张三");
        mvc.perform(post("/logic/echo")).andExpect(jsonPath("$.data").isEmpty());
    }

    @Test
    void getTakesQueryParameters() throws Exception {
        mvc.perform(get("/logic/echo?a=1")).andExpect(jsonPath("$.data.a[0]").value("1"));
    }

    @Test
    void plainTextBodyWithHeaders() throws Exception {
        mvc.perform(post("/logic/echo").contentType(MediaType.TEXT_PLAIN).header("X-T", "t").content("hi"))
                .andExpect(jsonPath("$.data.str").value("hi")).andExpect(jsonPath("$.data.header['X-T']").value("t"));
    }

    @Test
    void headerAndContent() throws Exception {
        expect("/logic/echo", "{\"header\":{\"X-A\":\"1\"},\"content\":[1]}", "$.data[0]", 1).andExpect(header().string("X-A", "1"));
    }

    @Test
    void customStatus() throws Exception {
        expect("/logic/echo", "{\"status\":200,\"data\":5}", "$.data", 5);
        expect("/logic/echo", "{\"status\":403,\"msg\":\"m\"}", "$.code", 403).andExpect(jsonPath("$.msg").value("m"));
        // 非200且无msg：照常包装
        expect("/logic/echo", "{\"status\":403}", "$.code", 200);
    }

    @Test
    void callbackApiReturnsBareResult() throws Exception {
        mvc.perform(post("/logic/callback").contentType(MediaType.APPLICATION_JSON).content("{\"a\":1}"))
                .andExpect(content().json("{\"a\":1}", true));
    }

    @Test
    void asyncLogsResult() throws Exception {
        List<ILoggingEvent> logs = logsOf(LogicController.class);
        expect("/logic/async/echo", "{\"x\":\"y\"}", "$.data", "ok");
        String line = "异步调用结果：{\"x\":\"y\"}";
        for (int i = 0; i < 50 && !logs.toString().contains(line); i++) {
            Thread.sleep(100);
        }
        assertThat(logs.toString()).contains(line);
    }

    @Test
    void openApiRefusesAuthLogic() throws Exception {
        expect("/logic/openapi/echo", "{\"a\":1}", "$.data.a", 1);
        expect("/logic/openapi/async/echo", "{}", "$.data", "ok");
        // secret 无文件：运行则得500而非401
        expectFail("/logic/openapi/secret", 401, "非法访问接口");
        expectFail("/logic/openapi/async/secret", 401, "非法访问接口");
    }

    @Test
    void clearAllRereadsEditedFiles() throws Exception {
        Path root = Path.of(getClass().getResource("/logic/logic.json").toURI()).getParent().getParent();
        Files.writeString(root.resolve("logic/edit.logic"), "sql.query('edit', data)[0].v");
        Files.writeString(root.resolve("sql/edit.sql"), "select 1 as v");
        expect("/logic/edit", "{}", "$.data.value", 1);
        Files.writeString(root.resolve("logic/edit.logic"), "sql.query('edit', data)[0].v * 10");
        Files.writeString(root.resolve("sql/edit.sql"), "select 3 as v");
        expect("/logic/edit", "{}", "$.data.value", 1);
        mvc.perform(get("/logic/clearAll")).andExpect(jsonPath("$.data").value("ok"));
        expect("/logic/edit", "{}", "$.data.value", 30);
    }

    @Test
    void logicQueriesDatabase() throws Exception {
        expect("/logic/user", "{\"id\":2}", "$.data[0].NAME", "李四");
    }

    @Test
    void unknownOrMissingLogicFails() throws Exception {
        expectFail("/logic/nope", 404, "Logic不存在：nope");
        expectFail("/logic/openapi/nope", 404, "Logic不存在：nope");
        expectFail("/logic/secret", 500, "资源文件不存在：logic/secret.logic");
    }

    @Test
    void logAnnotationWritesLine() throws Exception {
        List<ILoggingEvent> logs = logsOf(LogAspect.class);
        mvc.perform(get("/logic/clearAll"));
        assertThat(logs.toString()).contains("操作日志：清理所有缓存，业务类型：CLEAR_CACHE");
    }
}
