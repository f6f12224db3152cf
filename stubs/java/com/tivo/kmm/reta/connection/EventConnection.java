// Stand-in for the maker's RETA analytics SDK (com.tivo.kmm.reta), not served by Maven Central:
// a way to publish a batch of events.
package com.tivo.kmm.reta.connection;

import com.tivo.kmm.reta.api.EpgChannel;

import java.util.List;

import model.RetaEvent;

public interface EventConnection {
    EpgChannel publish(List<RetaEvent> events);
}
