package com.valrobex.speed.utils.sql;

import java.util.Collection;
import java.util.List;

/**
 * 数据库缓存
 */
public interface IOpenHelper {
    // 存储一个
    void save(Object object);

    // 存储集合
    void saveAll(Collection<? extends Object> object);

    // 根据id查询
    <T extends Object> T queryById(Class<T> clazz, Object id);

    // 删除一个
    void delete(Object object);

    // 删除集合
    void deleteAll(Collection<? extends Object> object);

    // 查询所有
    <T extends Object> List<T> queryAll(Class<T> clazz);

    // 按条件查询
    <T> List<T> queryAll(Class<T> clazz, String where);

    // 按条件查询limit条
    <T> List<T> queryAll(Class<T> clazz, String where, int limit);

    // 清除对应的表
    void clear(Class clazz);


}
