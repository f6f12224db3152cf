/*
 * Loads one item by id from the EPG repository reached through the AppComponent cast of the
 * provider's component, maps it with SharedDataMapper and runs a TerminateAction on this source
 * when the stream completes or errors. The cast fails with ClassCastException at load time if the
 * component is another type.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;

import io.reactivex.rxjava3.core.Observable;

import actions.TerminateAction;
import app.di2.AppComponent;
import app.alerts.SharedDataMapper;

public final class DetailsByIdDataSource extends ContentDataSource<String> {

  public DetailsByIdDataSource(Type type, Class clazz) {
    super(type, clazz);
  }

  @Override
  public final Observable<ContentData> load(String id) {
    return ((AppComponent) AppManager.dependencyProvider.component).getEpgRepository()
        .findById(id)
        .map(new SharedDataMapper(16))
        .toObservable()
        .doOnTerminate(new TerminateAction(this, 8));
  }

  @Override
  public final boolean isRefreshable() {
    return false;
  }
}
