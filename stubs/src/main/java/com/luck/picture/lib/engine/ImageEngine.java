// Stand-in for PictureSelector v3's ImageEngine (library not served): the system picker draws its own thumbnails, so the stand-in calls no engine method.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
