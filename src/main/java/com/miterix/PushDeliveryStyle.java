package com.miterix;

/** The push notification preference reported with each log (has_push, push_status). */
public enum PushDeliveryStyle {
    PUSH_DELIVERY_STYLE_DISABLED(0);

    private final int value;

    PushDeliveryStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
