/*
 * Empty marker event; FloatingRecordService handles it by hiding its overlay and stopping
 * recording on the record pool.
 */
package com.talnovex.driver.module.home.event;

public class StopRecordEvent {
}
