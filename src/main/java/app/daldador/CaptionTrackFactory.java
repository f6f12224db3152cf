package app.daldador;

import a1.H_2;

import D1.F_2;

import java.util.List;

public final class CaptionTrackFactory {
    public final List<androidx.media3.common.a_2> formats;
    public final H_2[] outputs;

    /**
     * Outputs match formats by index and stay null until createOutputs runs.
     */
    public CaptionTrackFactory(List<androidx.media3.common.a_2> formats) {
        this.formats = formats;
        this.outputs = new H_2[formats.size()];
    }

    public final void createOutputs(a1.o_2 output, F_2.c_2 generator) {
        for (int i = 0; i < outputs.length; i++) {
            generator.a();
            generator.b();

            H_2 trackOutput = output.f(generator.d, 3);

            androidx.media3.common.a_2 format = formats.get(i);

            String sampleMimeType = format.n;

            boolean isClosedCaption = "application/cea-608".equals(sampleMimeType) || "application/cea-708".equals(sampleMimeType);

            // Any format that is not CEA-608 or CEA-708 is rejected here.
            A0.a_2.a("Invalid closed caption MIME type provided: " + sampleMimeType, isClosedCaption);

            String formatId = format.a;

            // A format without an id takes the generator's id.
            if (formatId == null) {
                generator.b();
                formatId = generator.e;
            }

            androidx.media3.common.a_2.a_3 builder = new androidx.media3.common.a_2.a_3();

            builder.a = formatId;

            builder.m = x0.q_2.n(sampleMimeType);
            builder.e = format.e;
            builder.d = format.d;

            builder.F = format.G;
            builder.p = format.q;

            androidx.media3.exoplayer.q_2.h(builder, trackOutput);

            outputs[i] = trackOutput;
        }
    }
}
