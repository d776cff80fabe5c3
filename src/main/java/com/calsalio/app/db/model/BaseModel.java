package com.calsalio.app.db.model;

import android.content.ContentValues;

/**
 * 基础Model，为所有数据库实体对象原型
 */
public interface BaseModel<T> {

    /**
     * 返回一个ContentValues
     * @return ContentValues
     */
    ContentValues toContentValues();
}
