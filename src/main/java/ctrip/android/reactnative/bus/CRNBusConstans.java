/*
 * Defines the key strings that callers pass to the bus to reach the React Native data jobs. Each
 * key sits under the "reactnative/" prefix, and CRNBusObject.doDataJob compares incoming keys
 * against these values.
 */
package ctrip.android.reactnative.bus;

public class CRNBusConstans {
    /**
     * 启动CRN容器
     *
     * 参数："path", "params"
     */
    public static final String START_CRN_CONTAINER = "reactnative/START_CRN_CONTAINER";

    /**
     * 启动CRN容器
     *
     * 以CRNURL为参数传入
     */
    public static final String START_CRN_ACTIVITY = "reactnative/START_CRN_ACTIVITY";


    /**
     * 预加载RN代码
     */
    public static final String PREPARE_COMMON_INSTANCE = "reactnative/PREPARE_COMMON_INSTANCE";

    /**
     * 判断一个Context是否属于CRN容器
     */
    public static final String IS_REACT_NATIVE_CONTAINER = "reactnative/isRNContainer";

    /**
     * RN回调消息事件
     */
    public static final String SEND_PAGE_CALLBACK_EVENT = "reactnative/crnPageEvent";
}
