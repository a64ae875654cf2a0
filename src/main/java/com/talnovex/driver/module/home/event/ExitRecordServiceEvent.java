/*
 * Empty marker event; FloatingRecordService handles it by hiding its overlay and stopping itself.
 */
package com.talnovex.driver.module.home.event;

public class ExitRecordServiceEvent {
}
