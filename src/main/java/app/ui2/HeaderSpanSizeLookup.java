package app.ui2;

import androidx.recyclerview.widget.GridLayoutManager;

import com.symerex.client.connect.core.AppManager;

/**
 * Every position other than 0 always takes exactly one span.
 */
public final class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
   @Override
   public final int getSpanSize(int position) {
      byte span;
      // The first item takes three spans unless the large-screen layout is used
      if (position == 0 && !AppManager.isLargeScreen()) {
         span = 3;
      } else {
         span = 1;
      }

      return span;
   }
}
