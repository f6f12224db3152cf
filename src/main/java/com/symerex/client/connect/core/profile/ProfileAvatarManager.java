package com.symerex.client.connect.core.profile;

import app.browse.CallbackDispatcher2;
import app.browse.SwitchRunnable;

import app.content3.ContentMapper;
import app.content3.ResponseMapper;

import app.di2.AppComponent;

import app.epg.ServiceHolder;

import tiles.TileRepositoryImpl;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.util.StringUtils;

import app.scheduler.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class will provide the logic necessary to load the avatar images and compare
 * if they are currently in use or not.
 */
public final class ProfileAvatarManager {

    public boolean initialized = false;
    public AppComponent config;
    public AggregatorAPI aggregatorApi;
    public TileRepositoryImpl contentRepository;
    public List<ContentData> contentItems;
    public List<Profile> loadedProfiles;
    public static ProfileAvatarManager instance;

    public final PublishSubject<Boolean> profileChanges = PublishSubject.create();

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static ProfileAvatarManager getInstance() {
        if (instance == null) {
            instance = new ProfileAvatarManager();
        }
        return instance;
    }

    /**
     * Make a string to match the template that would be read as the uri value from content data
     *
     * @param contentData for serialize into a string.
     * @return the properly formatted field as a string.
     */
    public static String buildContentKey(ContentData contentData) {
        // Produces the same form a resource avatar_url is stored in. For example, resourceName
        // "avatar_1" and type "png" give "avatar_1.png"; null gives "".
        return contentData != null ? contentData.imageId + "." + contentData.imageFormat : "";
    }

    /**
     * Load the avatar view into the image view.
     *
     * @param profile the profile whose avatar is loaded.
     * @param draweeView the drawee image view to load the data.
     * @param circle is draw in a circle.
     * @param roundingParams the rounding parameters to load the view.
     */
    public static void loadAvatar(Profile profile, SimpleDraweeView draweeView, boolean circle, RoundingParams roundingParams) {
        int width = draweeView.getWidth();
        int height = draweeView.getHeight();
        // Before layout the view reports a size of 0, so a fixed square size from a dimension
        // resource is used instead.
        if (width <= 0 || height <= 0) {
            width = height = draweeView.getResources().getDimensionPixelSize(2131166834);
        }

        FrescoImage.Builder builder = new FrescoImage.Builder(draweeView);
        builder.tag = "profile_selection_image";
        builder.width = width;
        builder.height = height;
        if (profile != null && StringUtils.isNotEmpty(profile.avatar_url)) {
            // Only a value with exactly one dot, such as "avatar_1.png", is treated as a resource
            // name and type. Anything else, including URLs with several dots, is loaded as a URL.
            String[] splitPath = profile.avatar_url.split("\\.");
            String resourceName;
            String resourceType;

            if (splitPath.length == 2) {
                resourceName = splitPath[0];
                resourceType = splitPath[1];
                builder.resName = resourceName;
                builder.resType = resourceType;
            } else {
                builder.url = profile.avatar_url;
            }
        } else {
            // Without a profile or an avatar URL, the bundled image that is also used as the
            // failure image is loaded through a res: URI.
            builder.url = new Uri.Builder().scheme("res").path(String.valueOf(2131230968)).build().toString();
        }

        if (roundingParams == null) {
            // When roundingParams is passed in, that object is changed in place.
            roundingParams = new RoundingParams();
        }
        roundingParams.setRoundAsCircle(circle);
        // The overlay takes the colour of a solid background so the area outside the rounded shape
        // blends with the view.
        if (draweeView.getBackground() != null && draweeView.getBackground() instanceof ColorDrawable) {
            roundingParams.setOverlayColor(((ColorDrawable) draweeView.getBackground()).getColor());
        }

        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(draweeView.getResources())
                .setRoundingParams(roundingParams)
                .setFailureImage(2131230968)
                .build();
        draweeView.setHierarchy(hierarchy);
        builder.fit = FrescoImage.ImageAspect.LOGO;
        builder.load();
    }

    /**
     * The first call sets up the API and repository. It reads them through the static instance, so
     * this must be the object returned by getInstance. Every call clears the cached avatars and
     * profiles and then reloads the "avatar-images" tile asynchronously.
     */
    public final void loadAvatarImages() {
        if (!initialized) {
            initialized = true;
            config = AppManager.dependencyProvider;
            aggregatorApi = ((AppComponent) instance.config.owner).getMobiRestConnector().getNewService(AggregatorAPI.class);
            contentRepository = new TileRepositoryImpl(instance.aggregatorApi);
        }
        contentItems = null;
        // Clearing the profiles makes the next unused-avatar lookup fetch the current profiles
        // again.
        loadedProfiles = null;
        Single observeOn = contentRepository.getTile("avatar-images")
                .flatMap((io.reactivex.rxjava3.functions.Function) new ContentMapper(13))
                .map(new ResponseMapper(11))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        CallbackDispatcher2 dispatcher = new CallbackDispatcher2(this, 26);
        Single single = observeOn.doOnSuccess(dispatcher);
        Completable completable = Completable.fromSingle(single);
        SwitchRunnable errorHandler = new SwitchRunnable(this, 13);
        completable.subscribe(errorHandler, new CallbackAdapter(this, 0));
    }

    /**
     * Get a list of content items that aren't used as avatars by the loaded profiles.
     *
     * @return a list of unused avatar images.
     */
    public final List<ContentData> getContentWithoutProfiles() {
        // Until a load completes, no avatars are offered.
        if (contentItems == null) {
            return Collections.emptyList();
        }

        List<ContentData> avatarImages = new ArrayList<>();
        for (ContentData item : contentItems) {
            // Profiles are fetched at most once per load, and only when there is at least one
            // item.
            if (loadedProfiles == null) {
                loadedProfiles = AppManager.dependencies.getProfileManager().getLoadedProfiles();
            }

            // Find out if the image is currently in use
            boolean isAlreadyTaken = false;
            String imageUrl = buildContentKey(item);
            for (Profile currentProfile : loadedProfiles) {
                // Comparison ignores case. A profile with a null avatar_url never marks an image
                // as taken.
                if (imageUrl.equalsIgnoreCase(currentProfile.avatar_url)) {
                    isAlreadyTaken = true;
                    break;
                }
            }

            if (!isAlreadyTaken) {
                avatarImages.add(item);
            }
        }
        return avatarImages;
    }
}
