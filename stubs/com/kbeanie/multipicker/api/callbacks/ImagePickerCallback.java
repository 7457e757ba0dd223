// Stand-in for kbeanie multipicker's ImagePickerCallback (library not served): how ImagePicker
// reports the picked image, or why none could be read.
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface ImagePickerCallback {
    void onImagesChosen(List<ChosenImage> images);

    void onError(String message);
}
