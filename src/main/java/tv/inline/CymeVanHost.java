package tv.inline;

/**
 * Rendering container for inline info views
 */
public interface CymeVanHost {
  /**
   * Attach the inline info view controlled by the presenter.
   */
  void attachView(CymeVanView infoView);

  /**
   * Detach the inline info view.
   */
  void detachView(CymeVanView infoView);

  void dismiss();
}
