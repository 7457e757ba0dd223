// Stand-in for kbeanie multipicker's ChosenImage (library not served): a picked image as a
// readable file path.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {

    public String originalPath;

    public ChosenImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
