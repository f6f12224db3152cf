/*
 * One class serves two roles, chosen by how it is constructed and used. As an RxJava Consumer it
 * fills a DraweeCardView from an emitted ProgramData. As a RecordingResultCallback it refreshes a
 * card after a successful recording action. owner and target are cast to the type each path needs.
 * accept expects a PreviewHost and a DraweeCardView. onResult expects a ReplayProgramPresenter
 * with a Presenter.ViewHolder in mode 0, and an AdapterConfig with a DraweeCardView in any other
 * mode.
 */
package app.tv.focus;

import io.reactivex.rxjava3.functions.Consumer;

import androidx.leanback.widget.Presenter;

import app.tv.filter.AdapterConfig;
import app.tv.filter.PreviewHost;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.recording.RecordingResultCallback;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.tv.presenters.DraweeCardView;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.StringUtils;

public final class CardBindingCallback implements RecordingResultCallback, Consumer {

  public final int mode;
  public final Presenter owner;
  public final ContentData content;
  public final Object target;

  public CardBindingCallback(Presenter owner, ContentData content, Object target, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.content = content;
    this.target = target;
  }

  public CardBindingCallback(PreviewHost previewHost, DraweeCardView draweeCardView,
      ContentData contentData) {
    // Fixes mode 2, so onResult would take the AdapterConfig branch and cast this owner to
    // AdapterConfig.
    this(previewHost, contentData, draweeCardView, 2);
  }

  @Override
  public void accept(Object obj) {
    PreviewHost previewHost = (PreviewHost) owner;
    ProgramData programData = (ProgramData) obj;
    // The getClass call throws on a null owner before any view is changed.
    previewHost.getClass();
    ContentData programContent = ContentDataMapper.fromProgram(programData);
    DraweeCardView draweeCardView = (DraweeCardView) target;
    // The tag becomes the program mapped from the emitted value, while the title below comes from
    // the stored content and its language suffix.
    draweeCardView.setTag(programContent);
    draweeCardView.setTitleText(content.getTitle() + ClientUtils.getLangCodeSuffix(content));
    StringBuilder sb = new StringBuilder();
    // The resource string is upper-cased and joined to the program's content text with one space.
    sb.append(AppManager.dependencies.getResourceProvider().getString(2132017983).toUpperCase());
    sb.append(" ");
    sb.append(PreviewHost.buildContentText(programContent));
    draweeCardView.setContentText(sb.toString());
    // The description is built from the title and content text just set, so it always matches what
    // the card shows.
    draweeCardView.setContentDescription(
        StringUtils.format(draweeCardView.getTitleText().toString(), draweeCardView.getContentText()));
  }

  @Override
  public void onResult(int i, String str, boolean z) {
    // Mode 0 is used by ReplayProgramPresenter, and every other value, including 2, takes the
    // adapter branch. When z is false nothing is refreshed, and the getClass calls only throw on a
    // null owner.
    switch (mode) {
      case 0:
        ReplayProgramPresenter replayProgramPresenter = (ReplayProgramPresenter) this.owner;
        if (z) {
          replayProgramPresenter.updateBadge(content, (Presenter.ViewHolder) target);
        } else {
          replayProgramPresenter.getClass();
        }
        break;
      default:
        AdapterConfig adapterConfig = (AdapterConfig) this.owner;
        if (z) {
          adapterConfig.refreshCard(this.content, (DraweeCardView) this.target);
        } else {
          adapterConfig.getClass();
        }
        break;
    }
  }
}
