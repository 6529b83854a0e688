// Stand-in for SafeDK's application hook (ad-network tooling injected at build time), which no registry
// serves: only the member the project calls. No SDK is monitored here, so the hook does nothing.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
