// Stand-in for CityPicker's recent city entry.
package com.zaaach.citypicker.model;

public class RecentlyCity extends City {
    public RecentlyCity(String name, String province, String code) {
        super(name, province, code);
    }
}
