package com.example.ark.access;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccessibilityService;

/**
 * The system's accessibility connection, which Robolectric does not give: the service's info, as
 * the system hands it over, and the one setServiceInfo stores afterwards.
 */
@Implements(AccessibilityService.class)
public class ShadowConnectedAccessibilityService extends ShadowAccessibilityService {
    private AccessibilityServiceInfo info = new AccessibilityServiceInfo();

    @Implementation
    protected AccessibilityServiceInfo getServiceInfo() {
        return info;
    }

    @Implementation
    protected void setServiceInfo(AccessibilityServiceInfo info) {
        this.info = info;
    }
}
