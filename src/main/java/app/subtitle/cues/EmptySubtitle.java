package app.subtitle.cues;

public interface EmptySubtitle {

  /**
   * A shared constant instance whose only state is a u1.e_2 delegate.
   */
  EmptySubtitle EMPTY = new EmptySubtitle() {
    public final u1.e_2 delegate = new u1.e_2();
  };
}
