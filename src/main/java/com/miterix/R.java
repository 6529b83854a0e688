package com.miterix;

public final class R {
    private R() {}

    public final static class string {
        public static final int event_network_state_changed = 0x7f1300b1;

        private string() {}
    }

}
