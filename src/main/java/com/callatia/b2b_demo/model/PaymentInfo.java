package com.callatia.b2b_demo.model;

/**
 * A product category from the level-wise category list: its id (cat), name (desc), image,
 * depth and whether it is a leaf (Is_Leaf_Node "Y"/"N").
 */
public class PaymentInfo {
    String catId;
    String description;
    String imageUrl;
    /**
     * Depth and the leaf flag are text. Test the flag with "Y".equals, because
     * Boolean.parseBoolean reads "Y" as false.
     */
    String depth;
    String leafNode;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDepth() {
        return depth;
    }

    public void setDepth(String depth) {
        this.depth = depth;
    }

    public String getLeafNode() {
        return leafNode;
    }

    public void setLeafNode(String leafNode) {
        this.leafNode = leafNode;
    }
}
