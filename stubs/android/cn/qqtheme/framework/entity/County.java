package cn.qqtheme.framework.entity;

/**
 * 区县。A small replacement for the unavailable picker library cn.qqtheme.framework, written from
 * its callers: only what they call and what fastjson needs to parse assets/city.json.
 */
public class County {

    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
