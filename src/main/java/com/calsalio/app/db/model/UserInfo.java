/*
 * Serializable profile record whose fields are all strings, so height and the weight in grams
 * arrive as text and must be parsed before any arithmetic.
 */
package com.calsalio.app.db.model;

import java.io.Serializable;

/**
 * 用户信息，字段名即 user/user/get 返回的 data 的键
 */
public class UserInfo implements Serializable {
    private String userId;
    private String userName;
    private String avatar;
    private String sex;
    private String height;
    /** 体重，单位克 */
    private String weight;
    private String birthday;
}
