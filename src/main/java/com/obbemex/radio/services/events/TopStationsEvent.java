/*
 * Bus event carrying station lists in a map keyed by Integer, tagged as TOP_STATIONS.
 */
package com.obbemex.radio.services.events;

import com.obbemex.radio.models.Station;

import java.util.HashMap;
import java.util.List;

public class TopStationsEvent extends BusEvent<HashMap<Integer, List<Station>>> {
    /**
     * This field is null until setData runs. getEmptyEvent supplies a new, mutable empty map.
     */
    public HashMap<Integer, List<Station>> topStationsMap;

    @Override
    public BusEvent setData(HashMap<Integer, List<Station>> data) {
        this.topStationsMap = data;
        return this;
    }

    @Override
    public HashMap<Integer, List<Station>> getData() {
        return topStationsMap;
    }

    @Override
    public EventType getType() {
        return EventType.TOP_STATIONS;
    }
}
