package profilewiring;

import android.content.Context;

import com.symerex.client.connect.core.login.ProfileManager;

import javax.inject.Provider;

import profile.ProfileSettings;

/**
 * The graph's profile bindings. Kind 4 gives the active profile's settings, which the profile
 * manager keeps; the profile manager is read from its provider on each get().
 */
public final class ProfileBindingFactory implements Provider<ProfileSettings> {
    private final Provider<ProfileManager> profileManagerProvider;
    private final int kind;

    public ProfileBindingFactory(Object module, Provider<Context> contextProvider,
            Provider<ProfileManager> profileManagerProvider, int kind) {
        this.profileManagerProvider = profileManagerProvider;
        this.kind = kind;
    }

    @Override
    public ProfileSettings get() {
        if (kind != 4) {
            throw new IllegalStateException("ProfileBindingFactory has no binding of kind " + kind);
        }
        return profileManagerProvider.get();
    }
}
