/*
 * Holds one process-wide profile in a static field: set replaces it, remove clears it to null, and
 * get returns null until something has been set.
 */
package myg.myg.helper;

import myg.myg.network.entities.graph.UserProfileData;

/**
 * The current user's profile, held in memory.
 */
public class UserProfileHelper {
    private static UserProfileData mCurrentProfile;

    public static UserProfileData getCurrentProfile() {
        return mCurrentProfile;
    }

    public static void setCurrentProfile(UserProfileData profile) {
        mCurrentProfile = profile;
    }

    public static void removeCurrentProfile() {
        mCurrentProfile = null;
    }
}
