/*
 * Converts data-listener callbacks into event maps built by EventMapBuilder and sends each one
 * through a MapEventSender as event 1.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import com.veltatra.client.ads.internals.callback.DataListener;
import com.veltatra.client.ads.internals.utils.MapEventSender;

import java.util.List;
import java.util.Map;

public class ResultDispatcher implements DataListener {
    protected final MapEventSender dispatcher;

    public ResultDispatcher(Map callback) {
        dispatcher = new MapEventSender(callback);
    }

    public void sendEvent(Map<String, Object> event) {
        dispatcher.send(1, event);
    }


    @Override
    public void onItemsLoaded(List<Object> items) {
        // Loaded items go out with code 200, an empty message, and the platform attribute id
        // android.R.attr.type as the event id.
        sendEvent(new EventMapBuilder()
                .setEventId(android.R.attr.type)
                .setCode(200)
                .setMessage("")
                .setData(items)
                .build());
    }

    @Override
    public void onIndexChanged(int index) {
        // An index change puts the index itself in the event id slot, with code 500 and no data.
        sendEvent(new EventMapBuilder()
                .setEventId(index)
                .setCode(500)
                .setMessage("")
                .setData(null)
                .build());
    }
}
