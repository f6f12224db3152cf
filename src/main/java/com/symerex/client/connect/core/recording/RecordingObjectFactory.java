package com.symerex.client.connect.core.recording;

public final class RecordingObjectFactory implements D9.q_2 {
    public RecordingObjectFactory() {
    }
    
    @Override
    public final Object get() {
        return new RecordingData.ProgramHolder();
    }
}
