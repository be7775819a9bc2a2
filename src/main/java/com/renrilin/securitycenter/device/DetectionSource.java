/*
 * The two origins a file detection event can report.
 */
package com.renrilin.securitycenter.device;

public enum DetectionSource {
    SCANNER,
    WATCHER
}
