// Stand-in for CityPicker's locate state values.
package com.zaaach.citypicker.model;

public class LocateState {
    public static final int SUCCESS = 132;
}
