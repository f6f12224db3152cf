/*
 * Pairs a guide channel with one piece of its content, so list items and click handlers can carry
 * both together.
 */
package app.ui2;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.Channel;

public final class ChannelContent {
   public final Channel channel;
   public final ContentData content;

   public ChannelContent(Channel channel, ContentData content) {
      this.channel = channel;
      this.content = content;
   }
}
