package com.symerex.client.connect.core.recording.seriesoptions;

import app.di2.AppComponent;

import com.symerex.client.connect.core.epg.Channel;

import io.reactivex.rxjava3.core.Observable;

/**
 * The series recording options a series screen watches, from the app's graph: the channels of
 * the user's lineup that air a series and can record it (SeriesOptionsRepository).
 */
public class SeriesOptionsManager {

    private final SeriesOptionsRepository repository;

    public SeriesOptionsManager(AppComponent component) {
        this.repository = new SeriesOptionsRepository(component.coreComponent.contextProvider.get());
    }

    /**
     * The recordable channels that air seriesId in the next 14 days; noCache asks the backend
     * for a fresh answer.
     */
    public Observable<Channel> observeOptions(String seriesId, boolean noCache) {
        return repository.getSeriesChannels(seriesId, noCache);
    }
}
