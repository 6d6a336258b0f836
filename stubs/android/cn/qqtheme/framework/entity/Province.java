package cn.qqtheme.framework.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 省。A small replacement for the unavailable picker library cn.qqtheme.framework, written from
 * its callers: only what they call and what fastjson needs to parse assets/city.json.
 */
public class Province {

    private String areaName;
    private List<City> cities = new ArrayList<>();

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
