/*
 * Static fields shared by every screen; Img_Anim_Fragment clears and refills the list whenever its
 * view is created.
 */
package gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the animated wallpapers listed by Img_Anim_Fragment and the index of the one chosen.
 */
public class ImageRepository {
    public static List<ImageItem> images = new ArrayList<>();
    public static int currentIndex;
}
