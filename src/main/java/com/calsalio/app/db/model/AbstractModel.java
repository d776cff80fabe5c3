package com.calsalio.app.db.model;

/**
 * 抽象Model
 */
public abstract class AbstractModel<T> implements BaseModel<T> {

}
