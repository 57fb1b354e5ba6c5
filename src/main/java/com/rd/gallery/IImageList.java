package com.rd.gallery;

import java.util.HashMap;

/**
 * The media of one query, in the query's order.
 */
public interface IImageList {
    int getCount();

    IImage getImageAt(int i);

    /**
     * Bucket id to bucket name, for every bucket in the list.
     */
    HashMap<String, String> getBucketIds();

    /**
     * The same, only for buckets under the DCIM folder.
     */
    HashMap<String, String> getDCIMBucketIds();

    void close();
}
