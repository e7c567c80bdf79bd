// Stand-in for Fast Android Networking's Priority: order in which queued requests start.
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
