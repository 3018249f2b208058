/*
 * Defines string keys for talking to the robot property service: its service name, request paths
 * for getting and setting properties and for ROS-side operations, and event action names for
 * callbacks. Paths start with a slash and are grouped mostly under "/ros", while callback actions
 * use the "event.action." prefix, so the two sets are kept apart. The class holds only constants
 * and cannot be instantiated.
 */
package com.calrorex.property.ipc;

/**
 * @Description 机器人系统属性服务常量
 */
public class PropertyConstants {

    /**
     * 服务名
     */
    public static final String SERVICE_NAME = "property";

    /**
     * 获取机器人系统属性值的调用路径
     */
    public static final String CALL_PATH_GET_PROPERTY = "/property/get";

    /**
     * 设置机器人系统属性值的调用路径
     */
    public static final String CALL_PATH_SET_PROPERTY = "/property/set";

    /**
     * 机器人获取ros版本号
     */
    public static final String CALL_PATH_GET_ROS_VERSION = "/ros/version/get";

    /**
     * 获取模组列表
     */
    public static final String CALL_PATH_GET_MODULE_LIST = "/module/list";

    /**
     * 获取wifi信息
     */
    public static final String CALL_PATH_GET_ROS_WIFI = "/ros/wifi/get";

    /**
     * 设置wifi信息
     */
    public static final String CALL_PATH_SET_ROS_WIFI = "/ros/wifi/set";

    /**
     * 上报教参结果
     */
    public static final String CALL_PATH_SET_ZERO_SETTING = "/ros/zero/set";

    public static final String CALL_PATH_FINGER_ADJUST = "/ros/finger/adjust";

    public static final String CALL_PATH_FINGER_RELEASE = "/ros/finger/release";

    /**
     * 通知启动PSs3手柄
     */
    public static final String CALL_PATH_START_PS3_JOY = "/ros/start/ps3";

    /**
     * 发布左右摇杆移动值
     */
    public static final String CALL_PATH_START_PS3_JOY_MOVE = "/ros/start/ps3move";

    /**
     * 获取硬件连接状态
     */
    public static final String CALL_PATH_GET_CONNECT_STATUS = "/ros/connect/status";

    /**
     * 获取ODM信息
     */
    public static final String CALL_PATH_GET_ODM_INFO = "/ros/odm/info/get";

    /**
     * The remaining call paths carry no description; like the ones above, they are fixed string
     * keys, and changing one breaks any peer that still uses the old value.
     */
    public static final String CALL_PATH_OPTIONAL_FUNCTION = "/ros/optional/function";

    public static final String CALL_PATH_GET_OPTION_INFO = "/ros/get/option/info";

    public static final String CALL_PATH_SYNC_TO_ROS = "/ros/location/sync/to";

    public static final String CALL_PATH_SET_PROTOCOL_TO_ROS = "/ros/set/protocol/data";

    public static final String CALL_PATH_GET_PROTOCOL_FROM_ROS = "/ros/get/protocol/data";

    public static final String CALL_PATH_SET_HAND_PUSH = "/ros/set/hand_push";

    public static final String CALL_PATH_FIRMWARE_UPGRADE = "/ros/firmware_upgrade";

    public static final String CALL_PATH_GET_UWB_STATIONS = "/ros/get/uwb_stations";



    /**
     * 回传扩展信息
     */
    public static final String ACTION_EXTEND_INFO_CALLBACK = "event.action.EXTEND_INFO_CALLBACK";

    /**
     * 回传外骨骼设备协议数据
     */
    public static final String ACTION_PROTOCOL_DATA_CALLBACK = "event.action.PROTOCOL_DATA_CALLBACK";

    /**
     * uwb基站距离信息
     */
    public static final String ACTION_UWB_CALLBACK = "event.action.UWB_CALLBACK";

    /**
     * A private constructor keeps the class from being instantiated, since it is used only through
     * its static constants.
     */
    private PropertyConstants() {
    }
}
