package app.subtitle.cues;

public interface EmptySubtitle {

  /**
   * A shared constant instance whose only state is a DefaultSubtitleParserFactory delegate.
   */
  EmptySubtitle EMPTY = new EmptySubtitle() {
    public final androidx.media3.extractor.text.DefaultSubtitleParserFactory delegate =
        new androidx.media3.extractor.text.DefaultSubtitleParserFactory();
  };
}
