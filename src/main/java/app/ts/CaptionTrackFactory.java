/*
 * Creates one text track output in the extractor for each closed-caption format it is given,
 * copying each format's mime type, selection flags, language, accessibility channel and
 * initialization data. outputs has one slot per format and is filled in list order by
 * createOutputs.
 */
package app.ts;

import androidx.media3.common.Format;
import androidx.media3.common.util.Assertions;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.ts.TsPayloadReader;

import java.util.List;

public final class CaptionTrackFactory {
    public final List<Format> formats;
    public final TrackOutput[] outputs;

    public CaptionTrackFactory(List<Format> formats) {
        this.formats = formats;
        this.outputs = new TrackOutput[formats.size()];
    }

    public final void createOutputs(ExtractorOutput output, TsPayloadReader.TrackIdGenerator generator) {
        for (int i = 0; i < outputs.length; i++) {
            // A new id has to be generated before getTrackId reads it; each format gets its own
            // track id.
            generator.generateNewId();

            // 3 is C.TRACK_TYPE_TEXT.
            TrackOutput trackOutput = output.track(generator.getTrackId(), 3);

            Format format = formats.get(i);

            String sampleMimeType = format.sampleMimeType;

            boolean isClosedCaption = "application/cea-608".equals(sampleMimeType) || "application/cea-708".equals(sampleMimeType);

            // A format that is not CEA-608 or CEA-708 throws IllegalArgumentException after its
            // track has been created, leaving that slot and later slots null.
            Assertions.checkArgument(isClosedCaption, "Invalid closed caption MIME type provided: " + sampleMimeType);

            String formatId = format.id;

            if (formatId == null) {
                // The generator's format id is used when the format carries none.
                formatId = generator.getFormatId();
            }

            Format.Builder builder = new Format.Builder();

            builder.setId(formatId);

            builder.setSampleMimeType(sampleMimeType);
            builder.setSelectionFlags(format.selectionFlags);
            builder.setLanguage(format.language);

            builder.setAccessibilityChannel(format.accessibilityChannel);
            builder.setInitializationData(format.initializationData);

            trackOutput.format(builder.build());

            outputs[i] = trackOutput;
        }
    }
}
