package com.symerex.client.connect.core.recording.seriesoptions;

import app.di2.AppComponent;

/** The series options under the name the inline loaders build them by (SeriesOptionsManager). */
public class SeriesOptionsHelper extends SeriesOptionsManager {

    public SeriesOptionsHelper(AppComponent component) {
        super(component);
    }
}
