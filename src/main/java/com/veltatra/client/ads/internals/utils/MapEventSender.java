package com.veltatra.client.ads.internals.utils;

import java.util.Map;

/**
 * Sends numbered events into a host map: the event id as a string is the key, the event data the
 * value. The host map acts in its put.
 */
public class MapEventSender {
    private final Map map;

    public MapEventSender(Map map) {
        this.map = map;
    }

    public Object send(int id) {
        return send(id, null);
    }

    // 返回宿主 map 的 put 结果
    public Object send(int id, Object data) {
        return map.put(String.valueOf(id), data);
    }
}
