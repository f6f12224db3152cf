package tv.inline;

import android.view.View;
import android.view.ViewGroup;

/**
 * View with inline info for episode, movie or program entry.
 */
public interface CymeVanView {

  /**
   * Called with true as soon as a different program is selected, before its content is loaded 300
   * ms later.
   */
  void setPendingUpdate(boolean visible);

  /**
   * @return <code>true</code> if the view is currently visible.
   */
  boolean isVisible();

  /**
   * The presenter reads this group's child count and height to detect a placeholder layout that
   * has children but zero height.
   */
  ViewGroup getView();

  /**
   * Handle navigating down event.
   * @param onNavigateDownListener callback
   */
  void setOnNavigateDownListener(Runnable onNavigateDownListener);

  /**
   * Handle navigating up event.
   * @param onNavigateUpListener callback
   */
  void setOnNavigateUpListener(Runnable onNavigateUpListener);

  void hide();

  void attachFocusView(View view);

  void focus();

  /**
   * Sets which View is for focus up on the CymeVan, if the CymeVan is visible to the user.
   * @param focusView - the View to focus on when navigating up on the CymeVan.
   */
  void setFocusUpView(View focusView);

  boolean isActive();

  /**
   * Shows the view that the inline presenter bound for the selected content.
   */
  void setContent(View content);

  /**
   * Drops the bound content view.
   */
  void clear();
}
