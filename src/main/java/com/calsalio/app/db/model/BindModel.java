/*
 * Holds one house's id, name, time zone and creating user together with a list of DeviceModel
 * entries, as a plain bean with getters and setters. It does not extend AbstractModel and has no
 * ContentValues mapping, so it is not written through the table helpers in this package.
 */
package com.calsalio.app.db.model;

import com.calsalio.app.model.DeviceModel;

import java.io.Serializable;
import java.util.List;

/**
 * 获取可绑定的设备的bean
 */
public class BindModel implements Serializable {
    private int houseId;
    private String houseName;
    private String timeZone;

    private String createUserId;
    /**
     * Java serialization of this bean also writes the list, so it succeeds only if the list and
     * each DeviceModel in it are serializable.
     */
    private List<DeviceModel> list;

    public BindModel() {
    }

    public BindModel(int houseId, String houseName, String timeZone, String createUserId,

                     List<DeviceModel> list) {
        this.houseId = houseId;
        this.houseName = houseName;
        this.timeZone = timeZone;
        this.createUserId = createUserId;
        this.list = list;
    }

    public int getHouseId() {
        return houseId;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }
    public List<DeviceModel> getList() {
        return list;
    }

    public void setList(List<DeviceModel> list) {
        this.list = list;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }
    /**
     * The list is printed with its own toString, so the output grows with the number of devices.
     */
    @Override
    public String toString() {
        return "BindModel [houseId=" + houseId + ", houseName=" + houseName + ", timeZone="
                + timeZone + ", createUserId=" + createUserId + ", list=" + list + "]";
    }

}
