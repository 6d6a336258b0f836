package cn.cydano.common.event;

/**
 * 定位成功，经纬度已保存到 CommonAppConfig
 */
public class LocationEvent {
}
