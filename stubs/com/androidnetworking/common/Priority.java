// Stand-in for Fast Android Networking's Priority (this stand-in runs every download at once).
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
