/*
 * Bus event carrying a list of stations tagged as LOCAL_RADIO.
 */
package com.obbemex.radio.services.events;

import com.obbemex.radio.models.Station;

import java.util.List;

public class LocalRadioEvent extends BusEvent<List<Station>> {
    /**
     * This field is null until setData runs. The empty event puts an immutable empty list here.
     */
    public List<Station> localRadioList;

    @Override
    public BusEvent setData(List<Station> data) {
        this.localRadioList = data;
        return this;
    }

    @Override
    public List<Station> getData() {
        return localRadioList;
    }

    @Override
    public EventType getType() {
        return EventType.LOCAL_RADIO;
    }
}
