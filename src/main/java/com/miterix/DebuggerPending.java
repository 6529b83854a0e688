package com.miterix;

/** A debug log entry held until Debugger has a listener. */
class DebuggerPending {
    String tag;
    String message;
    Object payload;
}
