// Stand-in for the Xiaomi Mimo ad SDK's ad type enum (the two types the game uses).
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER,
    AD_REWARDED_VIDEO
}
