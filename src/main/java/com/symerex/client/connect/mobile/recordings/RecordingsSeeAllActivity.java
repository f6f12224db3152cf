/*
 * Hosts a module list of recordings for one data source, chosen by the intent's data_source_id
 * extra and resolved through ManageRecordingsModel both when the data source is created and on
 * reload. It listens to recording changes from onCreate until onDestroy. It runs the recording
 * program source between onStart and onStop once recordings have loaded, and rebuilds its modules
 * on resume when needsReload is true. The same extra also picks the analytics screen name.
 */
package com.symerex.client.connect.mobile.recordings;

import android.content.Intent;
import android.os.Bundle;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.recording.ManageRecordingsModel;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.CallbackAdapter;

import io.reactivex.rxjava3.disposables.Disposable;
import modules.ModuleConstants;
import app.epg.ServiceHolder;

public class RecordingsSeeAllActivity extends ModuleConstants {
    /**
     * Read in onResume; while it is true, every resume reloads the modules, since nothing here
     * resets it.
     */
    public boolean needsReload = false;
    public Disposable recordingsSubscription;

    @Override
    public final String getScreenName() {
        String screenName = getClass().getSimpleName();
        Intent intent = getIntent();
        // A null intent or an unmatched id keeps the simple class name "RecordingsSeeAllActivity";
        // the constant-first equals calls also cope with a missing extra.
        if (intent == null) {
            return screenName;
        }

        String datasourceId = intent.getStringExtra("data_source_id");

        if ("recorded_series".equals(datasourceId)) {
            screenName = "Recorded Series";
        } else if ("recorded_movies".equals(datasourceId)) {
            screenName = "Recorded Movies";
        } else if ("scheduled_series".equals(datasourceId)) {
            screenName = "Scheduled Series";
        } else if ("scheduled_individual".equals(datasourceId)) {
            screenName = "Scheduled Episodes";
        } else if ("scheduled_movies".equals(datasourceId)) {
            screenName = "Scheduled Movies";
        }

        return screenName;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any earlier subscription is disposed first, so only one listens at a time.
        if (recordingsSubscription != null) {
            recordingsSubscription.dispose();
        }
        recordingsSubscription = RecordingManager.getRecordingChanges()
                .subscribe(new CallbackAdapter(this, 4));

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (recordingsSubscription != null) {
            recordingsSubscription.dispose();
            recordingsSubscription = null;
        }

        AppLogger.get().contentInfo.updateContentData(null);
    }


    @Override
    public final void onResume() {
        super.onResume();

        if(needsReload) {
            Intent intent = getIntent();
            if (intent != null) {
                // The data source is rebuilt from the intent before the modules and adapter are
                // cleared and loaded again.
                dataSource = ManageRecordingsModel.Companion.fromDataSourceId(intent.getStringExtra("data_source_id"));
            }
            modules.clear();
            moduleAdapter.reset();
            loadModules();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Start and stop are both gated on recordingsLoaded, so the program source runs only once
        // recordings exist.
        if(RecordingManager.recordingsLoaded) {
            RecordingManager.programSource.start();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if(RecordingManager.recordingsLoaded) {
            RecordingManager.programSource.stop();
        }
    }

    @Override
    public final ServiceHolder createDataSource(String id) {
        return ManageRecordingsModel.Companion.fromDataSourceId(id);
    }
}
