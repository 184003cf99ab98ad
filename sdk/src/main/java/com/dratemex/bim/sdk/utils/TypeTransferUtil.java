/*
 * Converts a Result holding an untyped List into a Result holding a List of a given class. The
 * list is round-tripped through fastjson, and code and message are copied across.
 */
package com.dratemex.bim.sdk.utils;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dratemex.bim.sdk.client.Result;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 类型转换 util
 */
public class TypeTransferUtil {
    private static final Logger log = LoggerFactory.getLogger(TypeTransferUtil.class);
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Result<List> 转 Result<List<T>>
     *
     * @param completeList 需要处理的 Result<List>
     * @param clazz        需要转的类型
     * @param <T>          type
     * @return Result<List < T>>
     */
    public static <T> Result<List<T>> parseUnitOnList(Result<List> completeList, Class<T> clazz) {
        List<Object> sourceList = completeList.getResult();
        // Serializing and re-parsing with clazz lets fastjson map each element, for example a map
        // of field values, onto a new T.
        String json = JSON.toJSONString(sourceList);
        List<T> list = JSON.parseArray(json, clazz);
        // A fresh Result is built, so the input keeps its untyped list unchanged.
        Result<List<T>> result = new Result<>();
        result.setCode(completeList.getCode());
        result.setMessage(completeList.getMessage());
        result.setResult(list);
        return result;
    }
}
