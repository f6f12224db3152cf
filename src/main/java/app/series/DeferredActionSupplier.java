/*
 * Holds a deferred action chosen by caseId and builds its Rx source only when get() is called, so
 * the work runs at subscription time and not at construction. target and argument are untyped, and
 * each case casts them to the types it needs. A mismatch between caseId and arguments throws
 * ClassCastException from get().
 */
package app.series;

import app.dispatch.DispatchingCallback;
import io.reactivex.rxjava3.functions.Supplier;
import app.streamsession.SeasonListMapper;

import com.symerex.client.connect.core.login.AppLoginConfigKt;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.parental.ParentalControlsModel;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.auth.AuthController;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.UpdatePinPostData;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public final class DeferredActionSupplier implements Supplier {
  /**
   * 0 selects recording-series loading, 1 selects the profile switch sequence, and any other value
   * selects the pin update.
   */
  public final int caseId;
  public final Object target;
  public final Object argument;

  public DeferredActionSupplier(int caseId, Object target, Object argument) {
    this.caseId = caseId;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final Object get() {
    switch (caseId) {
      case 0:
        {
          RecordingSeasonProvider provider = (RecordingSeasonProvider) this.target;
          // Iteration runs over a copy of the argument collection, not over the caller's
          // collection.
          ArrayList list = new ArrayList((Collection) this.argument);
          ArrayList filtered = new ArrayList();
          // Recordings with an empty or missing shared_ref_id are dropped before the series fetch.
          // For example, given two recordings where one has a blank id, only one is passed on.
          for (Recording recording : (ArrayList<Recording>) list) {
            if (StringUtils.isNotEmpty(recording.shared_ref_id)) {
              filtered.add(recording);
            }
          }
          io.reactivex.rxjava3.core.Single seasonsSingle =
              RecordingManager.fetchRecordingSeries(filtered)
                  .doOnNext(new DispatchingCallback(provider, 10))
                  .toList()
                  .map(new SeasonListMapper(provider, 1));
          // Wrapping the Single as a Completable discards the mapped season list. Only completion
          // or error reaches the subscriber; the results act through the doOnNext callback and the
          // mapper.
          return new io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle<>(seasonsSingle);
        }
      case 1:
        return AppLoginConfigKt.getProfileSwitchSequence((ProfileManager) this.target, (AuthController) this.argument);
      default:
        {
          // Default case: the target is a ParentalControlsModel and the argument the new pin. The
          // profile id and the session token are read when get() runs, not at construction.
          ParentalControlsModel model = (ParentalControlsModel) this.target;
          String profileId = model.getProfileId();
          UpdatePinPostData data = new UpdatePinPostData();
          data.pin = (String) this.argument;
          String authorization = model.authController.getBearerToken();
          return model.accountService.updateAccountPin(authorization, profileId, data);
        }
    }
  }
}
