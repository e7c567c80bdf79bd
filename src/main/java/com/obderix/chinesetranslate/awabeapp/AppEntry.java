package com.obderix.chinesetranslate.awabeapp;

import java.io.Serializable;

/**
 * One app of the other-apps list; serializable so it can travel in an intent extra.
 */
public class AppEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String des;
    private String strpackage;
    private String icon;
    private String linkIcon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getStrpackage() {
        return strpackage;
    }

    public void setStrpackage(String strpackage) {
        this.strpackage = strpackage;
    }

    /**
     * Name of a bundled drawable; when none has this name, linkIcon is loaded instead.
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLinkIcon() {
        return linkIcon;
    }

    public void setLinkIcon(String linkIcon) {
        this.linkIcon = linkIcon;
    }
}
