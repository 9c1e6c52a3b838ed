// Stand-in for Fast Android Networking's Priority; OkHttp sends every request in its turn.
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
