// Stand-in for the image cropper library's view, which no registry serves: only its Guidelines option.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { ON }
}
