package app.personalization;

import app.content3.PersonalizationThreadFactory;
import app.content3.RecentsItem;
import app.content3.RecentsQuery;
import app.content3.RecentsRepository;
import app.content3.RecentsRepositoryImpl;
import app.lineup.LineupUtils;

import android.content.Context;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.personalization.objectbox.RecentsData_;
import com.symerex.client.personalization.objectbox.SearchRecentsData_;
import com.symerex.client.rest.PrefsAPI;
import com.symerex.client.util.StringUtils;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler;
import app.content3.EmptyRecentsRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provide a proxy {@link RecentsRepository} that delegates
 * all methods to an internal model.
 * This model will be empty unless there is an active profile.
 * It may be updated when switching users by the relevant call to {@link #useAuthenticatedModel(Context)}
 */
public final class PersonalizationModelProxy implements RecentsRepository {

    /**
     * The identity of this instance marks "no profile model in use"; the code compares delegate
     * against it with ==, not equals.
     */
    public final RecentsRepository emptyModel = new EmptyRecentsRepository();
    /**
     * Every RecentsRepository call goes to this field. It starts as emptyModel and is replaced
     * only by useAuthenticatedModel.
     */
    public RecentsRepository delegate = emptyModel;
    /**
     * Built lazily on the first profile switch and reused by every later model, so there is one
     * "personalization" store per proxy.
     */
    public BoxStore boxStore;

    /**
     * Switch personalization models to one for the currently active profile.
     * @param context The base context necessary to create the {@link #boxStore}.
     * @return True if the new model isn't the empty model.
     */
    public boolean useAuthenticatedModel(Context context) {
        // This id decides whether a model is created at all, and it becomes the profile the new
        // model is scoped to.
        String modelUserPrefId = AppManager.dependencyProvider.getProfileManager().getActiveProfileId();
        AppLogger.get().info("PrefsModelProxy",
                "Use authenticated personalization model. ProfileId = " + modelUserPrefId);

        // If not currently using the authenticated model of the active profile, and there is an active profile, create and use it
        if (StringUtils.isNotEmpty(modelUserPrefId) && (emptyModel == delegate
                || (delegate instanceof RecentsRepositoryImpl
                        && !modelUserPrefId.equals(((RecentsRepositoryImpl) delegate).userId)))) {

            // This runs while the empty model or another profile's model is in place. Once this
            // profile's model is set, later calls skip this block and return true without building a new model.
            PrefsAPI prefsApi = AppManager.platform.restClient().getPrefService();
            if (boxStore == null) {
                // Database model of the recents and search recents entities
                ModelBuilder modelBuilder = new ModelBuilder();
                // These pairs must stay equal to ones declared below: 3 with SearchRecentsData's
                // entity uid, and 7 with the shared_ref_id index uid.
                modelBuilder.lastEntityId(3, 7980590967894537923L);
                modelBuilder.lastIndexId(7, 239405010291042472L);
                modelBuilder.lastRelationId(0, 0L);
                // lastPropertyId(16, ...) repeats the id and uid of shared_ref_id, the highest
                // property id of this entity.
                ModelBuilder.EntityBuilder recentsEntity = modelBuilder.entity("RecentsData");
                recentsEntity.id(2, 7493954960380612356L);
                recentsEntity.lastPropertyId(16, 7249979068270499720L);
                ModelBuilder.PropertyBuilder idProperty = recentsEntity.property("id", 6);
                idProperty.id(1, 4003345212813682632L);
                idProperty.flags(1);
                // Index ids are shared by both entities: RecentsData uses 3, 4, 6 and 7, and
                // SearchRecentsData uses 5. A new index needs an id not already in that set.
                ModelBuilder.PropertyBuilder refIdProperty = recentsEntity.property("ref_id", 9);
                refIdProperty.id(2, 1471737255491605676L);
                refIdProperty.flags(2048);
                refIdProperty.indexId(3, 5749208075431481051L);
                recentsEntity.property("ref_type", 9).id(3, 3137408720599957864L);
                recentsEntity.property("duration", 9).id(4, 7094811985453188876L);
                recentsEntity.property("current_stream_position", 9).id(5, 981579912794439869L);
                recentsEntity.property("created_time", 6).id(6, 2690282555406461572L);
                recentsEntity.property("server_confirmed", 1).id(7, 5958221561606264000L);
                recentsEntity.property("completed", 1).id(8, 6093485255715921834L);
                recentsEntity.property("category", 9).id(9, 6397973170953572681L);
                recentsEntity.property("em_format", 9).id(10, 3815532617415702094L);
                recentsEntity.property("percent_completed", 9).id(11, 7066426014786318027L);
                ModelBuilder.PropertyBuilder profileIdProperty = recentsEntity.property("profile_id", 9);
                profileIdProperty.id(12, 8923149854014558576L);
                profileIdProperty.flags(2048);
                profileIdProperty.indexId(4, 1123619919639788885L);
                recentsEntity.property("lineup", 9).id(13, 5587221098975516280L);
                recentsEntity.property("ott_provider", 9).id(14, 1372811897929835240L);
                ModelBuilder.PropertyBuilder seriesIdProperty = recentsEntity.property("series_id", 9);
                seriesIdProperty.id(15, 4894981146802189153L);
                seriesIdProperty.flags(2048);
                seriesIdProperty.indexId(6, 6535222585344242915L);
                ModelBuilder.PropertyBuilder sharedRefIdProperty = recentsEntity.property("shared_ref_id", 9);
                sharedRefIdProperty.id(16, 7249979068270499720L);
                sharedRefIdProperty.flags(2048);
                sharedRefIdProperty.indexId(7, 239405010291042472L);
                recentsEntity.entityDone();
                ModelBuilder.EntityBuilder searchRecentsEntity = modelBuilder.entity("SearchRecentsData");
                searchRecentsEntity.id(3, 7980590967894537923L);
                // lastPropertyId(4, ...) repeats the id and uid of profile_id, the highest
                // property id of this entity.
                searchRecentsEntity.lastPropertyId(4, 3245462804245101072L);
                ModelBuilder.PropertyBuilder searchIdProperty = searchRecentsEntity.property("id", 6);
                searchIdProperty.id(1, 8502941236536433485L);
                searchIdProperty.flags(1);
                searchRecentsEntity.property("keyword", 9).id(2, 4427352716646391125L);
                searchRecentsEntity.property("modified_time", 6).id(3, 3476524511886871060L);
                ModelBuilder.PropertyBuilder searchProfileIdProperty = searchRecentsEntity.property("profile_id", 9);
                searchProfileIdProperty.id(4, 3245462804245101072L);
                searchProfileIdProperty.flags(2048);
                searchProfileIdProperty.indexId(5, 1767436948340647944L);
                searchRecentsEntity.entityDone();
                // The model bytes are taken only after both entityDone calls, so both entities are
                // complete in them.
                byte[] model = modelBuilder.build();
                BoxStoreBuilder storeBuilder = new BoxStoreBuilder(model);
                storeBuilder.entity(RecentsData_.__INSTANCE);
                storeBuilder.entity(SearchRecentsData_.__INSTANCE);
                // The name picks the database directory, so changing it opens a different, empty
                // store.
                storeBuilder.name("personalization");
                storeBuilder.androidContext(context);
                boxStore = storeBuilder.build();
            }
            BoxStore store = boxStore;
            AuthController authController = AppManager.dependencyProvider.getAuthController();
            // The lineup is read once here. This model keeps that value for its whole life.
            String lineup = LineupUtils.getLineupIfSuperAggregated();
            RecentsRepositoryImpl model = new RecentsRepositoryImpl();
            model.userId = modelUserPrefId;
            model.authController = authController;
            model.prefsApi = prefsApi;
            TimeUnit unit = TimeUnit.SECONDS;
            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
            PersonalizationThreadFactory threadFactory = new PersonalizationThreadFactory();
            // Core and maximum are both 2 and the queue is unbounded. At most two tasks run at
            // once, extra work waits, and nothing is rejected for capacity.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 0L, unit, queue, threadFactory);
            // Both threads start now rather than on the first submitted task.
            executor.prestartAllCoreThreads();
            model.executor = executor;
            // Rx work scheduled by the model runs on the same two threads as the executor.
            model.scheduler = new ExecutorScheduler(executor, false, false);
            model.cache = new app.recents.RecentsRepository(store);
            model.profileName = lineup;
            // Assigned only after every field of the model is set.
            delegate = model;
        }
        // True both when a model was just created and when one was already in use. False only when
        // there is no active profile and the empty model remains.
        return emptyModel != delegate;
    }

    /** The recents of the model now in use (the empty model before a profile's model is set). */
    public RecentsRepository getRecentsCache() {
        return delegate;
    }

    /**
     * All overrides below forward to whichever delegate is current. Before a profile model is set,
     * they go to emptyModel.
     */
    @Override public RecentsItem getItem(String refId) {
        return delegate.getItem(refId);
    }

    @Override public Observable<Boolean> getRecordingSubject() {
        return delegate.getRecordingSubject();
    }

    @Override public Single<List<RecentsItem>> getRecents() {
        return delegate.getRecents();
    }

    @Override public Single<List<RecentsItem>> getFilteredRecents(RecentsQuery query) {
        return delegate.getFilteredRecents(query);
    }

    @Override public Single<List<RecentsItem>> getWatchHistory() {
        return delegate.getWatchHistory();
    }

    @Override public Single<List<RecentsItem>> getRecordings() {
        return delegate.getRecordings();
    }

    @Override public long getStreamPosition(String refId) {
        return delegate.getStreamPosition(refId);
    }

    @Override public void clear() {
        delegate.clear();
    }

    @Override public List<RecentsItem> getLocalRecents() {
        return delegate.getLocalRecents();
    }

    @Override public Single saveRecents(ArrayList latestRecents) {
        return delegate.saveRecents(latestRecents);
    }

    /** Switches to the active profile's model (the same as {@link #useAuthenticatedModel}), as the start-up's personalization step does. */
    public boolean switchModel(Context context) {
        return useAuthenticatedModel(context);
    }

    /** The model in use now. */
    public RecentsRepository getActiveModel() {
        return delegate;
    }

    /** The model in use while no profile is (the empty one). */
    public RecentsRepository getGuestModel() {
        return emptyModel;
    }

    /** Loads the recents of the model in use from the server (RxJava 1, as the start-up sequence reads it). */
    public rx.Single<List<RecentsItem>> syncRecents() {
        return rx.Single.fromEmitter(emitter -> {
            io.reactivex.rxjava3.disposables.Disposable load = delegate.getRecents().subscribe(emitter::onSuccess, emitter::onError);
            emitter.setCancellation(load::dispose);
        });
    }

    /** This proxy as the personalization model app.featured.FeaturedViewModel (its only caller) watches. */
    public PersonalizationModelProxy getPersonalizationModel() {
        return this;
    }

    /**
     * The updates of the profile's model in use (its recording subject); null while no profile's
     * model is in use. app.featured.FeaturedViewModel is its only caller.
     */
    public Observable<Boolean> modelUpdates() {
        return delegate == emptyModel ? null : delegate.getRecordingSubject();
    }
}
