package unnamed;

import com.luck.picture.lib.engine.ImageEngine;

/** The image engine handed to PictureSelector (its stand-in hands on to the system picker, which draws its own thumbnails). */
public final class PictureImageEngine implements ImageEngine {
    private static final PictureImageEngine INSTANCE = new PictureImageEngine();

    private PictureImageEngine() {
    }

    public static PictureImageEngine getInstance() {
        return INSTANCE;
    }
}
