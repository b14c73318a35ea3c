package com.callatia.b2b_demo.model;

import java.io.Serializable;

/**
 * One of a product's extra images (a "more_images" entry): the path of the large image, which
 * the screens append to the product image URL.
 */
public class Remark implements Serializable {
    /**
     * Null until set; appending a null path to a URL string gives the text "null".
     */
    String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
