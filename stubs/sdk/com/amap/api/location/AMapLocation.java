// Stand-in for the AMap location SDK's AMapLocation (one fix or an error).
package com.amap.api.location;

public class AMapLocation {
    int errorCode;
    String errorInfo = "success", city = "", address = "";
    double latitude, longitude;

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public String getCity() { return city; }
    public String getAddress() { return address; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
