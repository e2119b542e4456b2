/*
 * Immutable demand or supply entry: the constructor fixes all three values, the getters only read
 * them back, and type tells the two kinds apart.
 */
package com.syvinix.quanxiaworld.bean;

/**
 * 需求/供应信息，type为0是需求，1是供应
 */
public class DemandSupplyBean {
    private int type;
    private String title;
    private String description;

    public DemandSupplyBean(int type, String title, String description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
