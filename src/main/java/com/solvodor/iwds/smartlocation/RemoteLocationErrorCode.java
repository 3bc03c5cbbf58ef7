/*
 * Defines the integer error codes that remote location callbacks report, and turns a code into a
 * readable Chinese message for logs or display. Zero means no error, and failures use the
 * contiguous range 21 to 34. Each group of codes covers a different cause: the lower codes name
 * standard Java I/O, socket and URL exceptions, and the upper ones cover an unknown error, key
 * authentication, empty or failed cell/WiFi information, and location failure. errorCodeToString
 * is the only method, and it keeps no state, so it can be called from any thread in any order.
 */
package com.solvodor.iwds.smartlocation;

import com.solvodor.iwds.utils.IwdsAssert;

/**
 * 远程定位回调错误码定义<br>
 */
public class RemoteLocationErrorCode {
    /**
     * 表示无错误。
     */
    public static final int ERROR_CODE_NORMAL = 0;
    
    /**
     * io操作异常 IOException。
     */
    public static final int ERROR_CODE_IO = 21;
    
    /**
     * socket连接异常 SocketException
     */
    public static final int ERROR_CODE_SOCKET = 22;
    
    /**
     * socket连接超时 SocketTimeOutException
     */
    public static final int ERROR_CODE_SOCKE_TIME_OUT = 23;
    
    /**
     * 无效的参数 IllegalArgumentException
     */
    public static final int ERROR_CODE_INVALID_PARAMETER = 24;
    
    /**
     * 空指针异常 NullPointException
     */
    public static final int ERROR_CODE_NULL_PARAMETER = 25;
    
    /**
     * url异常 MalformedURLException
     */
    public static final int ERROR_CODE_URL = 26;
    
    /**
     * 未知主机 UnKnowHostException
     */
    public static final int ERROR_CODE_UNKNOW_HOST = 27;
    
    /**
     * 服务器连接失败 UnknownServiceException
     */
    public static final int ERROR_CODE_UNKNOW_SERVICE = 28;
    
    /**
     * 协议解析错误 ProtocolException
     */
    public static final int ERROR_CODE_PROTOCOL = 29;
    
    /**
     *  http连接失败 - ConnectionException
     */
    public static final int ERROR_CODE_CONNECTION = 30;
    
    /**
     *  错误未知 -
     */
    public static final int ERROR_CODE_UNKNOWN = 31;
    
    /**
     *  key鉴权失败 -
     */
    public static final int ERROR_CODE_FAILURE_AUTH = 32;
    
    /**
     *  获取基站/WiFi信息为空或失败 -
     */
    public static final int ERROR_CODE_FAILURE_INFO = 33;
    
    /**
     *  定位失败 -
     */
    public static final int ERROR_CODE_FAILURE_LOCATION = 34;
    
    /**
     * Get error message according to error code.
     * 
     * @param errorCode error code.
     * @return error message.
     */
    public static String errorCodeToString(int errorCode) {
        String error = null;
        // The cases match every constant declared above, one message each. For example, 23 returns
        // the socket timeout text, and 0 returns the text for normal.
        switch (errorCode) {
        case ERROR_CODE_NORMAL:
            error = "正常";
            break;
        case ERROR_CODE_IO:
            error = "IO 操作异常 - IOException";
            break;
        case ERROR_CODE_SOCKET:
            error = "socket 连接异常 - SocketException";
            break;
        case ERROR_CODE_SOCKE_TIME_OUT:
            error = "socket 连接超时 - SocketTimeoutException";
            break;
        case ERROR_CODE_INVALID_PARAMETER:
            error = "无效的参数 - IllegalArgumentException";
            break;
        case ERROR_CODE_NULL_PARAMETER:
            error = "空指针异常 - NullPointException";
            break;
        case ERROR_CODE_URL:
            error = "url异常 - MalformedURLException";
            break;
        case ERROR_CODE_UNKNOW_HOST:
            error = "未知主机 - UnKnowHostException";
            break;
        case ERROR_CODE_UNKNOW_SERVICE:
            error = "服务器连接失败 - UnknownServiceException";
            break;
        case ERROR_CODE_PROTOCOL:
            error = "协议解析错误 - ProtocolException";
            break;
        case ERROR_CODE_CONNECTION:
            error = "http连接失败 - ConnectionException";
            break;
        case ERROR_CODE_UNKNOWN:
            error = "未知的错误";
            break;
        case ERROR_CODE_FAILURE_AUTH:
            error = "key鉴权失败";
            break;
        case ERROR_CODE_FAILURE_INFO:
            error = "获取基站/WiFi信息为空或失败";
            break;
        case ERROR_CODE_FAILURE_LOCATION:
            error = "定位失败无法获取城市信息";
            break;
        // Any value without a constant, such as 5 or 35, ends up here. IwdsAssert.dieIf is called
        // with its condition fixed to true, tagged with this class's simple name and a message
        // that includes the code.
        default:
            IwdsAssert.dieIf(RemoteLocationErrorCode.class.getSimpleName(),
                    true, "Unknown error code: " + errorCode);
            break;
        }
        // The result is null only when the default branch ran and the dieIf call returned; every
        // listed code yields a non-null message.
        return error;
    }
}
