/*
 * Holds a compile-time switch that turns log printing on.
 */
package com.talnovex.driver.common;

public final class AppConfig {

    // LOG日志打印开关
    public static final boolean PRINT_LOG = true;
}
