// Stand-in for the AMap map SDK's CameraUpdate (the renderer stand-in has no camera).
package com.amap.api.maps;

public class CameraUpdate {
}
