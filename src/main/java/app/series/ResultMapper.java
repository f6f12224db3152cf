/*
 * Bundles unrelated Function implementations selected by caseId, so one class serves as a mapper
 * or an error handler at many call sites. Each case casts its input to the type it expects. A
 * mismatched caseId and input throws ClassCastException inside the stream.
 */
package app.series;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import app.search.SearchPage;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;
import com.symerex.client.util.StringUtils;
import com.symerex.platform.identity.dto.Token;

import io.reactivex.rxjava3.internal.operators.completable.CompletableSubscribeOn;
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable;

import java.util.ArrayList;

public final class ResultMapper implements Function {
  public final int caseId;

  public ResultMapper(int caseId) {
    this.caseId = caseId;
  }

  @Override
  public final Object apply(Object o) {
    ContentData data = null;
    switch (caseId) {
      case 0:
        {
          SharedRefDetailsResponse response = (SharedRefDetailsResponse) o;
          // Case 0 uses only the first shared ref; a null response or an empty list yields null.
          return response != null && StringUtils.hasItems(response.shared_refs)
              ? ContentDataMapper.fromSharedRef(response.shared_refs.get(0))
              : data;
        }
      case 1:
        {
          Throwable error = (Throwable) o;
          // Case 1 drops the error and resumes with an empty Observable, so the stream completes
          // without items.
          return Observable.empty();
        }
      case 2:
        {
          ContentData content = (ContentData) o;
          Recording recording = content.recording;
          // Case 2 prefers the recording's program_id and falls back to the content id when no
          // recording is attached.
          return recording != null ? recording.program_id : content.id;
        }
      case 3:
        {
          SearchPage page = (SearchPage) o;
          ArrayList list = new ArrayList();
          if (StringUtils.hasItems(page.items)) {
            for (ContentData content : page.items) {
              int ordinal = content.contentType.ordinal();
              // Only contentType ordinals 0 and 1 are kept. This depends on the enum's declaration
              // order, so reordering its constants changes this filter.
              if (ordinal != 0 && ordinal != 1) {
                continue;
              }
              list.add(content);
            }
          }
          return Observable.fromIterable(list);
        }
      case 4:
        {
          Throwable error = (Throwable) o;
          AppLogger.getInstance().error("I", "error while calls getSyncedChannelsFromAllRegions inside getChannels(). return empty list : {} ", error);
          // Case 4 logs the error and returns an empty list in place of the failed result.
          return new ArrayList();
        }
      case 5:
        return LoginController.ignoreLogoutError((Throwable) o);
      case 6:
        {
          Token token = (Token) o;
          // Case 6 yields TRUE only when both the access token and the refresh token are
          // non-empty.
          return StringUtils.isNotEmpty(token.getAccessToken()) && StringUtils.isNotEmpty(token.getRefreshToken())
              ? Single.just(Boolean.TRUE)
              : Single.just(Boolean.FALSE);
        }
      case 7:
        // Case 7 inverts the Boolean.
        return !(Boolean) o;
      case 8:
        {
          Boolean enabled = (Boolean) o;
          Completable completable;
          // In case 8, when enabled is false, scheduleSeries(null, false) runs first, with its
          // errors ignored. When enabled is true, the value is emitted at once. Either way the
          // original Boolean is passed on.
          if (enabled) {
            completable = io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE;
          } else {
            RecordingManager recordingManager = RecordingManager.INSTANCE;
            Completable subscribeOn = recordingManager.scheduleSeries(null, false);
            completable = subscribeOn.onErrorComplete();
          }
          Single<Boolean> singleResult = Single.just(enabled);
          return new SingleDelayWithCompletable<>(singleResult, completable);
        }
      case 9:
        return MobiErrorException.mapCompletableError((Throwable) o);
      default:
        // Any caseId other than 0 to 9 maps VideoOnDemandData to ContentData.
        return ContentDataMapper.fromVod((VideoOnDemandData) o);
    }
  }
}
