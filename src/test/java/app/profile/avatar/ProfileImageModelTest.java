/*
 * Checks ProfileImageModel.getUnusedAvatars. It returns an empty list when there are no tiles, and
 * leaves out a tile when some profile's avatar URL matches it.
 */
package app.profile.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.Profile;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProfileImageModelTest {

    private static ContentData tile(String description, String imageUrl) {
        ContentData data = new ContentData();
        data.description = description;
        data.imageUrl = imageUrl;
        return data;
    }

    private static Profile profileWithAvatar(String avatarUrl) {
        Profile profile = new Profile();
        profile.avatar_url = avatarUrl;
        return profile;
    }

    @Test
    public void avatarsTakenByAProfileAreNotOfferedAgain() {
        ProfileImageModel model = new ProfileImageModel();
        assertTrue(model.getUnusedAvatars().isEmpty());

        ContentData cat = tile("cat", "x1");
        ContentData dog = tile("dog", "x2");
        model.avatarTiles = Arrays.asList(cat, dog);
        // The expected result fits matching on description, a dot and image URL while ignoring
        // case: CAT.X1 claims the cat tile. The profile with a null avatar claims nothing.
        model.loadedProfiles = Arrays.asList(profileWithAvatar("CAT.X1"), profileWithAvatar(null));

        List<ContentData> unused = model.getUnusedAvatars();

        assertEquals(Arrays.asList(dog), unused);
    }
}
