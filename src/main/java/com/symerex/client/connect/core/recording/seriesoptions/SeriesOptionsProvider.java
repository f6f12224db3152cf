package com.symerex.client.connect.core.recording.seriesoptions;

import app.di2.AppComponent;

/** The series options under the name the content details loader builds them by (SeriesOptionsManager). */
public class SeriesOptionsProvider extends SeriesOptionsManager {

    public SeriesOptionsProvider(AppComponent component) {
        super(component);
    }
}
