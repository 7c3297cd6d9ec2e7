// Stand-in for the content SDK's native data item.
package com.bytedance.sdk.dp;

public interface IDPNativeData {

    long getGroupId();
}
