package com.af.v4.system.common.logic.service;

import com.af.v4.system.common.resource.core.ResourceIndexer;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * SQL服务：执行 sql/ 下的SQL文件
 */
@Service
public class SqlService {
    private final NamedParameterJdbcTemplate jdbcTemplate;

    public SqlService(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * 执行 sql/&lt;name&gt;.sql 查询，params 为命名参数（:name）的值，返回结果行
     */
    public List<Map<String, Object>> query(String name, Map<String, ?> params) {
        return jdbcTemplate.queryForList(ResourceIndexer.getSql(name), params);
    }
}
