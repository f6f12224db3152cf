/*
 * RxJava Supplier that returns a new ProgressiveRecordingRepository.ProgramHolder on every get
 * call, never a shared instance.
 */
package com.symerex.client.connect.core.recording;

public final class RecordingObjectFactory implements io.reactivex.rxjava3.functions.Supplier {
    public RecordingObjectFactory() {
    }
    
    @Override
    public final Object get() {
        return new ProgressiveRecordingRepository.ProgramHolder();
    }
}
