/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.talnovex.driver.module.home.view;

public interface RecordListener {
}
