package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 市。A small replacement for the unavailable picker library cn.qqtheme.framework, written from
 * its callers: only what they call and what fastjson needs to parse assets/city.json.
 */
public class City {

    private String areaName;
    private List<County> counties = new ArrayList<>();

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public List<County> getCounties() {
        return counties;
    }

    public void setCounties(List<County> counties) {
        this.counties = counties;
    }
}
