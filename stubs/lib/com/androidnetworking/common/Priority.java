// Replacement for com.androidnetworking (see AndroidNetworking): each request runs on its own
// thread, so the priority changes nothing.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
